/*
 * Flow collector that saves each emitted string to local storage under one fixed key.
 */
package fleet.dock.connectors

import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageState
import fleet.dock.api.putString
import kotlinx.coroutines.flow.FlowCollector

internal class StateWriter(private val storage: LocalStorage, private val key: LocalStorageState.Key) : FlowCollector<String?> {
  override suspend fun emit(value: String?) {
    // A null value removes the entry rather than storing anything.
    if (value == null) {
      storage.remove(key.key)
    }
    else {
      storage.putString(key.key, value)
    }
  }

}
