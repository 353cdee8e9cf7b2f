/*
 * A no-argument function that reads the string stored under one storage-state key.
 */
package fleet.dock.connectors

import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageState
import fleet.dock.api.getString

internal class LocalStringSupplier(private val storage: LocalStorage, private val key: LocalStorageState.Key) : () -> String? {
  override fun invoke(): String? {
    // The state key is unwrapped to its inner key before the read.
    return storage.getString(key.key)
  }
}
