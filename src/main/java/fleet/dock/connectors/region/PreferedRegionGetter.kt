/*
 * Supplies the saved region code, defaulting to NotSet's external id.
 */
package fleet.dock.connectors.region

internal object PreferedRegionGetter : () -> String {
  override fun invoke(): String = getPreferencesValue("JetBrains.region.code", Regions.NotSet.externalId)
}
