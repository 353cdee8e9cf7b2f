/*
 * Checks region selection. RegionSettings() starts from the preferred region stored in user
 * preferences and saves each new one. contextRegionSettingsOrFallback uses the separate flow and
 * setter keys when both are on the context, else the getter and setter pair, else stored
 * preferences. A region URL mapper must be present on the context. InstalledSettings keeps its
 * region only in memory, so the tests can tell the context path from the preferences path.
 */
package fleet.dock.connectors.region

import fleet.dock.api.DockContextElement
import java.util.prefs.Preferences
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class RegionTest {
  private class InstalledSettings(region: String) : RegionSettings {
    override val selectedRegionId = MutableStateFlow(region)

    override suspend fun setRegionId(region: String) {
      selectedRegionId.value = region
    }
  }

  @BeforeEach
  fun clearPreferences() = Preferences.userRoot().clear()

  @Test
  fun `region settings start from the stored region and store the one set`() = runBlocking {
    val settings = RegionSettings()
    // With nothing stored, the region starts as the NotSet id.
    assertEquals(Regions.NotSet.externalId, settings.selectedRegionId.value)
    settings.setRegionId(Regions.Europe.externalId)
    assertEquals(Regions.Europe.externalId, settings.selectedRegionId.value)
    // A new instance sees the saved region, which shows that setRegionId wrote it to preferences.
    assertEquals(Regions.Europe.externalId, RegionSettings().selectedRegionId.value)

    assertEquals(Regions.Apac, Regions.fromExternalId("apac"))
    // An unknown id gives a region carrying that id instead of failing.
    assertEquals("mars", Regions.fromExternalId("mars").externalId)
  }

  @Test
  fun `context region settings use the installed settings, then the pair key, then the stored region`() = runBlocking {
    val installed = InstalledSettings(Regions.Apac.externalId)
    withContext(regionsDockContext(installed)) {
      val settings = contextRegionSettingsOrFallback()
      settings.setRegionId(Regions.China.externalId)
      assertEquals(Regions.China.externalId, settings.selectedRegionId.value)
      // The separate keys were used, so the change reached the installed settings' own flow.
      assertEquals(Regions.China.externalId, installed.selectedRegionId.value)
    }

    // Rebuilds the context with only the region.settings element, so the separate flow and setter
    // keys are absent and the pair key is used.
    val pairOnly = regionsDockContext(installed).fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
      if ((element.key as DockContextElement.Key<*>).name == "region.settings") acc + element else acc
    }
    withContext(pairOnly) {
      val settings = contextRegionSettingsOrFallback()
      // The pair's getter is read once when the settings are built, giving China from the earlier
      // block.
      assertEquals(Regions.China.externalId, settings.selectedRegionId.value)
      settings.setRegionId(Regions.Africa.externalId)
      assertEquals(Regions.Africa.externalId, settings.selectedRegionId.value)
      assertEquals(Regions.Africa.externalId, installed.selectedRegionId.value)
    }

    val fallback = contextRegionSettingsOrFallback()
    // Outside any region context the preferences are used, and they still hold nothing, because
    // InstalledSettings never saved to them.
    assertEquals(Regions.NotSet.externalId, fallback.selectedRegionId.value)
    fallback.setRegionId(Regions.Americas.externalId)
    assertEquals(Regions.Americas.externalId, RegionSettings().selectedRegionId.value)
  }

  @Test
  fun `the region url mapper is required on the context`() = runBlocking {
    val mapper: suspend (String) -> String? = { "https://$it.example.org" }
    withContext(DockContextElement(RegionUrlMapperKey, mapper)) {
      assertEquals("https://europe.example.org", requireRegionUrlMapper()("europe"))
    }
    // With no mapper on the context, requireNotNull throws IllegalArgumentException.
    assertTrue(runCatching { requireRegionUrlMapper() }.exceptionOrNull() is IllegalArgumentException)
  }
}
