/*
 * Checks withShip and LocalStorage.withState against in-memory fakes. MapStorage keeps every write
 * in a visible map. TestShip counts shutdown calls and ends when its deferred completes. The tests
 * cover both ways withShip can end: the body finishing or failing, and the ship ending first. They
 * also cover how withState loads a value, writes changes back and shows itself on the coroutine
 * context.
 */
package fleet.dock.connectors

import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import fleet.dock.api.LocalStorageState
import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.api.ShipParams
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The map is public so tests can read and edit the raw stored strings directly.
 */
class MapStorage(val map: MutableMap<LocalStorageKey, String> = HashMap()) : LocalStorage {
  override fun get(key: LocalStorageKey): String? = map[key]

  override fun put(key: LocalStorageKey, value: String) {
    map[key] = value
  }

  override fun remove(key: LocalStorageKey) {
    map.remove(key)
  }
}

class TestShip : ShipHandle {
  val ended = CompletableDeferred<Unit>()
  /**
   * Counts every call, while ended completes only on the first, so the count shows whether
   * withShip shut the ship down exactly once.
   */
  var shutdowns = 0

  override suspend fun shutdown() {
    shutdowns++
    ended.complete(Unit)
  }

  override suspend fun join() = ended.await()
}

class ConnectorsTest {
  private val id = ShipId("ship")
  private val params = ShipParams(WorkspaceServerParams.type)

  @Test
  fun `withShip hands the ship to the body and shuts it down when the body ends`() = runBlocking {
    val ship = TestShip()
    var got: Triple<ShipId, ShipParams, ShipHandle>? = null
    withShip({ i, p, h -> got = Triple(i, p, h) }, id, params, ship)
    assertEquals(Triple(id, params, ship), got)
    // One shutdown, which happens after the body returned normally.
    assertEquals(1, ship.shutdowns)
  }

  @Test
  fun `withShip shuts the ship down when the body fails, and cancels the body when the ship ends first`() = runBlocking {
    val failing = TestShip()
    // The body's exception comes out of withShip unchanged, and the ship is still shut down once.
    val result = runCatching { withShip({ _, _, _ -> error("body failed") }, id, params, failing) }
    assertEquals("body failed", result.exceptionOrNull()?.message)
    assertEquals(1, failing.shutdowns)

    val ending = TestShip()
    var cancelled = false
    withShip({ _, _, _ ->
      ending.ended.complete(Unit)
      try {
        awaitCancellation()
      }
      catch (e: CancellationException) {
        cancelled = true
        // Rethrown so the cancellation finishes the body normally; withShip returns only once the
        // body has been cancelled.
        throw e
      }
    }, id, params, ending)
    assertTrue(cancelled)
  }

  @Test
  fun `withState starts from storage, writes changes back and sits on the context`() = runBlocking {
    val storage = MapStorage()
    val key = LocalStorageState.Key(LocalStorageKey("k", "1"))
    storage.withState(key) { state ->
      assertNull(state.flow.value)
      assertSame(state, currentCoroutineContext()[key])
      state.flow.value = "changed"
    }
    assertEquals("changed", storage.map[key.key])

    storage.withState(key) { state ->
      assertEquals("changed", state.flow.value)
      // Setting null removes the stored entry instead of writing a value.
      state.flow.value = null
    }
    assertFalse(key.key in storage.map)
  }
}
