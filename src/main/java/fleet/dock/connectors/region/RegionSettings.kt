package fleet.dock.connectors.region

import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.prefs.Preferences
import kotlinx.coroutines.flow.StateFlow

interface RegionSettings {
  val selectedRegionId: StateFlow<String>

  suspend fun setRegionId(region: String)
}

data class Region(val externalId: String, val name: String)

internal val logger = KotlinLogging.logger {}

internal fun getPreferencesValue(key: String, default: String): String = Preferences.userRoot().get(key, default)

internal fun getPreferedRegion(): String = PreferedRegionGetter()

/**
 * Stored under the key that [PreferedRegionGetter] reads.
 */
internal fun setPreferedRegion(region: String) {
  Preferences.userRoot().apply { put("JetBrains.region.code", region) }.flush()
}
