/*
 * Describes one license, with its licensee, assignee and product entries, as a serializable value.
 */
package fleet.dock.connectors

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every field is present.
 */
@Serializable
data class LicenseData(
  val licenseId: String,
  val licenseeName: String,
  val assigneeName: String,
  val assigneeEmail: String,
  val licenseRestriction: String,
  val checkConcurrentUse: Boolean,
  val products: List<ProductData>,
  val metadata: String,
  val hash: String,
  val gracePeriodDays: Int,
  val autoProlongated: Boolean,
)
