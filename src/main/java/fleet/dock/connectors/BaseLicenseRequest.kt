/*
 * Models the three serializable license requests as one sealed type, so callers and serializers
 * can handle them as a closed set.
 */
package fleet.dock.connectors

import kotlinx.serialization.Serializable

@Serializable
sealed interface BaseLicenseRequest {

  /**
   * The only variant without a userId; the other two have identical fields and differ only by
   * type.
   */
  @Serializable data class AnonymousTrialLicenseRequest(
    val shipVersion: String,
    val buildDateEpochMillis: Long,
    val edition: String,
    val productCode: String
  ) : BaseLicenseRequest

  @Serializable data class TrialLicenseRequest(
    val userId: String,
    val shipVersion: String,
    val buildDateEpochMillis: Long,
    val edition: String,
    val productCode: String
  ) : BaseLicenseRequest

  @Serializable data class LicenseRequest(
    val userId: String,
    val shipVersion: String,
    val buildDateEpochMillis: Long,
    val edition: String,
    val productCode: String
  ) : BaseLicenseRequest
}
