/*
 * Keeps the selected region id in a StateFlow backed by java.util.prefs user preferences, and
 * carries it through coroutines as DockContextElement entries. regionsDockContext puts a
 * RegionSettings' flow and setter on a context. contextRegionSettingsOrFallback rebuilds a
 * RegionSettings from whichever of those entries the current context holds, and otherwise from
 * preferences.
 */
package fleet.dock.connectors.region

import fleet.dock.api.DockContextElement
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.prefs.Preferences
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

interface RegionSettings {
  val selectedRegionId: StateFlow<String>

  suspend fun setRegionId(region: String)
}

data class Region(val externalId: String, val name: String)

internal val logger = KotlinLogging.logger {}

/**
 * Preferences.get returns default when the key is absent under the user root.
 */
internal fun getPreferencesValue(key: String, default: String): String = Preferences.userRoot().get(key, default)

internal fun getPreferedRegion(): String = PreferedRegionGetter()

/**
 * Stored under the key that [PreferedRegionGetter] reads.
 */
internal fun setPreferedRegion(region: String) {
  // flush writes the change to the backing store now rather than at the next sync.
  Preferences.userRoot().apply { put("JetBrains.region.code", region) }.flush()
}

fun RegionSettings(): RegionSettings {
  // The stored preference is read once here, so later preference changes made outside setRegionId
  // do not reach the flow.
  val selectedRegionFlow = MutableStateFlow(getPreferedRegion())
  return object : RegionSettings {
    override val selectedRegionId: StateFlow<String> = selectedRegionFlow.asStateFlow()

    override suspend fun setRegionId(region: String) {
      // A failed preference write throws before the flow changes.
      setPreferedRegion(region)
      selectedRegionFlow.value = region
      logger.info { "Preferred region set to [$region]" }
    }
  }
}

/**
 * Suspending getter of the selected region id
 */
typealias RegionSettingsGetter = suspend () -> String

/**
 * Suspending setter of the selected region id
 */
typealias RegionSettingsSetter = suspend (String) -> Unit

/**
 * Getter and setter of the selected region id
 * [Pair.first] - getter of the current region id
 * [Pair.second] - setter of a new region id
 */
private val RegionSettingsKey = DockContextElement.Key<Pair<RegionSettingsGetter, RegionSettingsSetter>>("region.settings")

/**
 * State flow of the selected region id
 */
private val SelectedRegionKey = DockContextElement.Key<StateFlow<String>>("region.selected-region")

/**
 * Setter of the selected region id
 */
private val RegionSetterKey = DockContextElement.Key<RegionSettingsSetter>("region.setter")

/**
 * regionsDockContext does not add this key, so requireRegionUrlMapper finds it only if another
 * element puts it on the context.
 */
val RegionUrlMapperKey = DockContextElement.Key<suspend (String) -> String?>("region.mapper")

fun regionsDockContext(regionSettings: RegionSettings): CoroutineContext {
  // Reads the flow's value at each call, not a copy taken here.
  val getter: RegionSettingsGetter = { regionSettings.selectedRegionId.value }
  val setter: RegionSettingsSetter = regionSettings::setRegionId
  return DockContextElement(RegionSettingsKey, getter to setter) +
         DockContextElement(RegionSetterKey, setter) +
         DockContextElement(SelectedRegionKey, regionSettings.selectedRegionId)
}

suspend fun contextRegionSettingsOrFallback(): RegionSettings {
  // This branch needs both the flow key and the setter key; if either is missing it yields null
  // and the pair key is tried.
  return coroutineContext[SelectedRegionKey]?.value?.let { contextFlow ->
    coroutineContext[RegionSetterKey]?.value?.let { contextSetter ->
      object : RegionSettings {
        override val selectedRegionId: StateFlow<String> = contextFlow

        override suspend fun setRegionId(region: String) {
          contextSetter.invoke(region)
        }
      }
    }
  } ?: coroutineContext[RegionSettingsKey]?.value?.let { regionSettingsFromPair ->
    val flow = MutableStateFlow(regionSettingsFromPair.first.invoke())
    // The flow is a snapshot of the getter at this call, and it changes only through this object's
    // setRegionId.
    object : RegionSettings {
      override val selectedRegionId: StateFlow<String> = flow.asStateFlow()

      override suspend fun setRegionId(region: String) {
        regionSettingsFromPair.second.invoke(region)
        flow.value = region
      }
    }
  } ?: run {
    // Used when the context holds neither form; it acts like RegionSettings() but does not log.
    val flow = MutableStateFlow(getPreferedRegion())
    object : RegionSettings {
      override val selectedRegionId: StateFlow<String> = flow.asStateFlow()

      override suspend fun setRegionId(region: String) {
        setPreferedRegion(region)
        flow.value = region
      }
    }
  }
}

/**
 * requireNotNull throws IllegalArgumentException when the key is absent.
 */
suspend fun requireRegionUrlMapper(): suspend (String) -> String? =
  requireNotNull(coroutineContext[RegionUrlMapperKey]) { "No RegionUrlMapperKey on coroutineContext" }.value
