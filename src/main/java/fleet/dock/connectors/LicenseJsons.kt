/*
 * Serializable list of licenses, each kept as an undecoded JSON string.
 */
package fleet.dock.connectors

import kotlinx.serialization.Serializable

@Serializable
internal data class LicenseJsons(
  val licenses: List<LicenseJson>,
)
