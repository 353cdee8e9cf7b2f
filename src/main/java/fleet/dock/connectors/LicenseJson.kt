/*
 * Holds one license as raw JSON text, decoded to LicenseData only when asked.
 */
package fleet.dock.connectors

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
internal value class LicenseJson(
  val json: String,
) {
  fun decode(): LicenseData = licenseJson.decodeFromString(json)
}
