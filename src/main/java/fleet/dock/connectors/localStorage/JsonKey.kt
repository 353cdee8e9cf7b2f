/*
 * Stores typed values in LocalStorage as JSON strings through JsonKey objects, each bundling a
 * storage key, serializer, Json instance and key comparator. getJson, getJsonOrNull and putJson
 * delegate to the key's getImpl and putImpl. migration and backwardCompatible wrap an existing key
 * so that reads fall back to older entries, while writes go only to the newer key.
 */
package fleet.dock.connectors.localStorage

import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import fleet.dock.api.getString
import fleet.dock.api.putString
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

public fun <T : Any> LocalStorage.getJsonOrNull(key: JsonKey<T>): T? {
  // Failures are logged and turned into null, so callers cannot tell a corrupt entry from a
  // missing one.
  return getJson(key).onFailure { Impl.logger.error(it) { "failed to get local storage value for key $key" } }.getOrNull()
}

public fun <T : Any> LocalStorage.getJson(key: JsonKey<T>): Result<T?> = runCatching {
  key.getImpl(this)
}
public fun <T : Any> LocalStorage.putJson(key: JsonKey<T>, t: T) {
  key.putImpl(this, t)
}

public fun <T : Any> JsonKey(
  key: LocalStorageKey,
  serializer: KSerializer<T>,
  comparator: Comparator<LocalStorageKey> = JsonKey.versionAsInt,
  json: Json = Impl.defaultJson,
): JsonKey<T> = object : JsonKey<T> {
  override val comparator: Comparator<LocalStorageKey> = comparator
  override val localStorageKey: LocalStorageKey = key
  override val serializer: KSerializer<T> = serializer
  override val json: Json = json

  override fun getImpl(storage: LocalStorage): T? = storage.getTyped(key, serializer, json)

  override fun putImpl(storage: LocalStorage, value: T): Unit =
    storage.putString(key, json.encodeToString(serializer, value))
}

/**
 * Create a JsonKey with a migration function from the previous key [this]; that is, if no value is found for the new key,
 * attempt to read the value of the previous key [this] and apply [f] to it.
 * */
public fun <T : Any, U : Any> JsonKey<T>.migration(
  newKey: LocalStorageKey,
  serializer: KSerializer<U>,
  f: (T) -> U,
): JsonKey<U> {
  val prev = this

  return object : JsonKey<U> {
    override val localStorageKey: LocalStorageKey = newKey
    override val serializer: KSerializer<U> = serializer
    override val comparator = prev.comparator
    override val json: Json = prev.json

    /**
     * The new key wins; the previous key is read and converted with f only when the new key holds
     * nothing, and the result is not written back.
     */
    override fun getImpl(storage: LocalStorage): U? =
      (storage.getTyped(localStorageKey, serializer, json)
        ?: (prev.getImpl(storage)?.let(f)))

    override fun putImpl(storage: LocalStorage, value: U) {
      storage.putString(localStorageKey, json.encodeToString(serializer, value))
    }
  }
}

/**
 * Wrap [this] to support backward compatible code.
 *
 * [key] is taken to be the current, most up-to-date key.
 * */
public fun <T : Any> JsonKey<T>.backwardCompatible(key: LocalStorageKey): JsonKey<T> {
  val prev = this

  return object : JsonKey<T> {
    override val serializer: KSerializer<T> = prev.serializer
    override val comparator: Comparator<LocalStorageKey> = prev.comparator
    override val json: Json = prev.json
    override val localStorageKey: LocalStorageKey = key
    /**
     * The entry named after the wrapped key with a -versions suffix holds the set of keys written
     * through this wrapper.
     */
    private val knownKeysKey = prev.localStorageKey.copy(key = "${prev.localStorageKey.key}-versions")

    override fun getImpl(storage: LocalStorage): T? =
      storage.getTyped(key, serializer, json)
      ?: (storage.getTyped(knownKeysKey, Impl.knownKeysSerializer, json)?.filter {
        // This keeps recorded keys strictly between the wrapped key and the current key, then
        // reads the greatest; e.g. with the wrapped key at version 1, the current key at 5 and
        // recorded 2, 3 and 5, key 3 is read.
        comparator.compare(prev.localStorageKey, it) < 0 && comparator.compare(it, key) < 0
      }?.maxWithOrNull(comparator)
        ?.let { storage.getTyped(it, serializer, json) })
      ?: prev.getImpl(storage)

    override fun putImpl(storage: LocalStorage, value: T) {
      storage.putString(key, json.encodeToString(serializer, value))
      // The key is added to the known set only when it is absent, so repeated writes touch only
      // the value entry.
      val keys = storage.getTyped(knownKeysKey, Impl.knownKeysSerializer, json) ?: emptySet()
      if (key !in keys) {
        storage.putString(knownKeysKey, json.encodeToString(Impl.knownKeysSerializer, keys + key))
      }
    }
  }
}

/**
 * Returns null when nothing is stored; an undecodable string throws, which getJson turns into a
 * failed Result.
 */
private fun <T> LocalStorage.getTyped(key: LocalStorageKey, serializer: KSerializer<T>, json: Json): T? =
  getString(key)?.let { json.decodeFromString(serializer, it) }
