package fleet.dock.api

/**
 * A key of the dock's paths, typed by the value read under it; keys with the same name are equal.
 */
data class DockPath<T>(val name: String)
