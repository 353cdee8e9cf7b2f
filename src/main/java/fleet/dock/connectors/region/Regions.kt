/*
 * Defines the known regions and resolves an external id to one of them.
 */
package fleet.dock.connectors.region

object Regions {
  val NotSet = Region("not_set", "Not specified")
  val Africa = Region("africa", "Africa")
  val Americas = Region("americas", "Americas")
  val Apac = Region("apac", "Asia Pacific (except for China Mainland)")
  val China = Region("china", "China Mainland")
  val Europe = Region("europe", "Europe")

  val All = listOf(NotSet, Africa, Americas, Apac, China, Europe)
  /**
   * Unmatched ids never yield null: "mars" returns a new Region keeping "mars" as its id, with a
   * generic name.
   */
  fun fromExternalId(externalId: String) = All.firstOrNull { it.externalId == externalId } ?: Region(
    externalId, "Unknwon Region"
  )
}
