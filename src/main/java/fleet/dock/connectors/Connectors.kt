package fleet.dock.connectors

import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageState
import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.api.ShipParams
import fleet.util.async.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.withShip(
  body: suspend CoroutineScope.(ShipId, ShipParams, ShipHandle) -> Unit,
  shipId: ShipId,
  shipParams: ShipParams,
  shipHandle: ShipHandle,
) {
  // coroutineScope returns only after the launched body has finished, so the caller never resumes
  // while the body is still running.
  coroutineScope {
    launch {
      // the ship is shut down once the body completes or fails
      try {
        body(shipId, shipParams, shipHandle)
      }
      finally {
        shipHandle.shutdown()
      }
    }.use {
      // Waits on the ship; the finally above requests shutdown whichever way the body ends.
      shipHandle.join()
    }
  }
}

suspend fun LocalStorage.withState(
  key: LocalStorageState.Key,
  body: suspend CoroutineScope.(LocalStorageState) -> Unit,
) {
  coroutineScope {
    // A StateFlow hands collectors its current value first, so the stored value is written back
    // once at start (removed if null).
    val s = MutableStateFlow(LocalStringSupplier(this@withState, key)())
    launch {
      // every change of the state is written back to the local storage
      s.collect(StateWriter(this@withState, key))
    }.use {
      val state = LocalStorageState(key, s)
      // state is installed in the coroutine context, so code inside body can reach it from there.
      withContext(state) {
        body(state)
      }
      // the collector may not have seen the last change yet: stop it, then write the final value
      it.cancelAndJoin()
      StateWriter(this@withState, key).emit(s.value)
    }
  }
}
