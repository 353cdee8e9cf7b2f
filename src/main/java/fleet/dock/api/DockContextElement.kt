package fleet.dock.api

import kotlin.coroutines.CoroutineContext

/**
 * Puts [value] on a coroutine context under [key]; `coroutineContext[key]?.value` reads it back.
 */
class DockContextElement<T>(override val key: Key<T>, val value: T) : CoroutineContext.Element {
  class Key<T>(val name: String) : CoroutineContext.Key<DockContextElement<T>>
}
