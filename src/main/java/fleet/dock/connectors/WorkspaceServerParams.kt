/*
 * Defines the two serializable ways to pass workspace server parameters, as command-line arguments
 * or as a JSON options string; the SerialName values tag which variant was encoded.
 */
package fleet.dock.connectors

import fleet.dock.api.ShipType
import fleet.util.UID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class WorkspaceServerParams {
  /**
   * The deprecated id fields default to null, so encoded forms that lack them still decode, while
   * the ERROR level stops Kotlin code from referencing them.
   */
  @Serializable
  @SerialName("WorkspaceArgs")
  data class WorkspaceArgs(@Deprecated("use --workspaceUid in `args` instead", level = DeprecationLevel.ERROR) val workspaceId: UID? = null,
                           @Deprecated("use --hostUid in `args` instead", level = DeprecationLevel.ERROR) val hostId: UID? = null,
                           val args: List<String>) : WorkspaceServerParams()

  @Serializable
  @SerialName("WorkspaceOptions")
  data class WorkspaceOptions(val workspaceOptionsJson: String) : WorkspaceServerParams()

  companion object {
    /**
     * A single ShipType value shared by all workspace server parameter variants.
     */
    val type: ShipType = ShipType("WORKSPACE_SERVER")
  }
}
