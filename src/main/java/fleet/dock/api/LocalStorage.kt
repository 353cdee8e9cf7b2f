package fleet.dock.api

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow

data class LocalStorageKey(val key: String, val version: String)

/**
 * Strings stored on this machine under versioned keys.
 */
interface LocalStorage {
  fun get(key: LocalStorageKey): String?

  fun put(key: LocalStorageKey, value: String)

  fun remove(key: LocalStorageKey)
}

fun LocalStorage.getString(key: LocalStorageKey): String? = get(key)

fun LocalStorage.putString(key: LocalStorageKey, value: String): Unit = put(key, value)

/**
 * The string stored under [key], as a flow; found on the coroutine context under its [key].
 */
class LocalStorageState(override val key: Key, val flow: MutableStateFlow<String?>) : CoroutineContext.Element {
  data class Key(val key: LocalStorageKey) : CoroutineContext.Key<LocalStorageState>
}
