package fleet.dock.api

data class ShipType(val name: String)

data class ShipId(val id: String)

data class ShipParams(val type: ShipType)

/**
 * A started ship: [join] returns once it has ended, [shutdown] asks it to end.
 */
interface ShipHandle {
  suspend fun shutdown()

  suspend fun join()
}
