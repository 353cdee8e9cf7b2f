import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import fleet.dock.api.LocalStorageState
import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.api.ShipParams
import fleet.dock.connectors.BaseLicenseRequest
import fleet.dock.connectors.WorkspaceServerParams
import fleet.dock.connectors.localStorage.JsonKey
import fleet.dock.connectors.localStorage.getJsonOrNull
import fleet.dock.connectors.localStorage.migration
import fleet.dock.connectors.localStorage.putJson
import fleet.dock.connectors.region.RegionSettings
import fleet.dock.connectors.region.contextRegionSettingsOrFallback
import fleet.dock.connectors.region.regionsDockContext
import fleet.dock.connectors.withShip
import fleet.dock.connectors.withState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Window(val width: Int)

@Serializable
data class Size(val width: Int, val height: Int)

fun main() = runBlocking {
  // The dock's part: a local storage over a map and a started ship.
  val entries = mutableMapOf<LocalStorageKey, String>()
  /**
   * Each operation goes straight to the entries map, so the printed entries show exactly what the
   * connectors wrote.
   */
  val storage = object : LocalStorage {
    override fun get(key: LocalStorageKey) = entries[key]
    override fun put(key: LocalStorageKey, value: String) { entries[key] = value }
    override fun remove(key: LocalStorageKey) { entries.remove(key) }
  }
  val ended = CompletableDeferred<Unit>()
  /**
   * join suspends until shutdown has completed ended, and a second shutdown leaves the deferred as
   * it was, so the handle counts as ended once anything asks it to end.
   */
  val ship = object : ShipHandle {
    override suspend fun shutdown() { ended.complete(Unit) }
    override suspend fun join() = ended.await()
  }

  withShip({ id, params, _ -> println("ship body runs on $id with $params") }, ShipId("ship-1"), ShipParams(WorkspaceServerParams.type), ship)
  /**
   * Prints true only if withShip called shutdown after the body returned.
   */
  println("ship ended after the body: ${ended.isCompleted}")

  val theme = LocalStorageState.Key(LocalStorageKey("theme", "1"))
  storage.withState(theme) { state -> state.flow.value = "dark" }
  println("stored theme: ${entries[theme.key]}")

  val windowKey = JsonKey(LocalStorageKey("window", "1"), Window.serializer())
  /**
   * While only version 1 is stored, reading sizeKey converts Window(800) to Size(800, 800 * 3 /
   * 4), which is Size(800, 600) by integer division.
   */
  val sizeKey = windowKey.migration(LocalStorageKey("window", "2"), Size.serializer()) { Size(it.width, it.width * 3 / 4) }
  storage.putJson(windowKey, Window(800))
  println("window: ${storage.getJsonOrNull(windowKey)}, migrated: ${storage.getJsonOrNull(sizeKey)}")

  withContext(regionsDockContext(RegionSettings())) {
    val regions = contextRegionSettingsOrFallback()
    // The separate flow and setter keys are on this context, so the call reaches the
    // RegionSettings instance, which also saves the region to the user preferences.
    regions.setRegionId("europe")
    println("region in the context: ${regions.selectedRegionId.value}")
  }

  val request: BaseLicenseRequest = BaseLicenseRequest.TrialLicenseRequest("user-1", "1.0", 0L, "community", "P")
  /**
   * Encoding through the base serializer writes a type field that tells the request subclasses
   * apart.
   */
  println("license request: ${Json.encodeToString(BaseLicenseRequest.serializer(), request)}")
}
