/*
 * Checks the connectors' fixed declarations and JSON shapes. Lifecycle timing must wait for work
 * the body launches and must report even when the body fails. The lifecycle event group must carry
 * its id, version and event fields. Welcome screen keys must give their default names and icon
 * keys and survive a JSON round trip. Workspace server parameters must serialize with a type
 * field. Dock path keys must stay distinct.
 */
package fleet.dock.connectors

import fleet.dock.api.DockPath
import fleet.dock.api.ShipType
import fleet.util.openmap.SerializedValue
import java.nio.file.Path
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KeysAndReportsTest {
  @Test
  fun `timeMeasured waits for what the body launches and reports milliseconds, also on failure`() = runBlocking {
    var reported = -1L
    // The body only launches a 50 ms child, so a report of at least 50 shows that timeMeasured
    // waits for the children; the 5000 ceiling leaves room for slow machines.
    LifecycleReports.timeMeasured({ launch { delay(50) } }, { reported = it })
    assertTrue(reported in 50..5_000, "reported $reported")

    // Reset to -1 so that a report of at least 0 proves the failing run reported too.
    reported = -1L
    val result = runCatching { LifecycleReports.timeMeasured({ error("body failed") }, { reported = it }) }
    assertEquals("body failed", result.exceptionOrNull()?.message)
    assertTrue(reported >= 0)
  }

  @Test
  fun `lifecycle events are registered in their group with their fields`() {
    val group = LifecycleReports.EventGroup
    assertEquals("fleet.lifecycle" to 9, group.id to group.version)
    assertEquals(
      mapOf("app.opened" to listOf("type", "total_duration_ms"), "app.closed" to listOf("total_duration_ms")),
      group.events.mapValues { (_, fields) -> fields.map { it.name } },
    )
  }

  @Test
  fun `welcome screen keys name themselves and keep their type through JSON`() {
    val host = WelcomeScreenItemKey.Host(SerializedValue("{\"id\":1}"), "supervisor")
    val keys = listOf(WelcomeScreenItemKey.Custom("Mine", "icons.mine"), WelcomeScreenItemKey.RecentWorkspaces, WelcomeScreenItemKey.Connections, host)
    assertEquals(listOf("Mine", "Workspaces", "Connections", "Host"), keys.map { it.defaultName })
    // Only the Custom key carries an icon key of its own.
    assertEquals(listOf("icons.mine", null, null, null), keys.map { it.iconKey })
    // The common keys are deprecated; the suppression only silences that warning.
    @Suppress("DEPRECATION")
    val common = listOf(CommonWelcomeScreenItemKeys.Git, CommonWelcomeScreenItemKeys.JoinSession)
    assertEquals(listOf("Git" to "icons.vcs.vcs", "Join Session" to "icons.user-add"), common.map { it.defaultName to it.iconKey })
    for (key in keys) {
      // Encodes and decodes through the base serializer, so each subtype must come back as itself.
      assertEquals(key, Json.decodeFromString(WelcomeScreenItemKey.serializer(), Json.encodeToString(WelcomeScreenItemKey.serializer(), key)))
    }
  }

  @Test
  fun `workspace server params and post-installation types keep their type through JSON`() {
    val serializer = WorkspaceServerParams.serializer()
    val args = WorkspaceServerParams.WorkspaceArgs(args = listOf("--workspaceUid", "w1"))
    val options = WorkspaceServerParams.WorkspaceOptions("{}")
    // The type field holds a short name, and the arguments keep their order.
    assertEquals("""{"type":"WorkspaceArgs","args":["--workspaceUid","w1"]}""", Json.encodeToString(serializer, args))
    assertEquals("""{"type":"WorkspaceOptions","workspaceOptionsJson":"{}"}""", Json.encodeToString(serializer, options))
    assertEquals(args, Json.decodeFromString(serializer, """{"type":"WorkspaceArgs","args":["--workspaceUid","w1"]}"""))
    assertEquals(options, Json.decodeFromString(serializer, Json.encodeToString(serializer, options)))
    assertEquals(ShipType("WORKSPACE_SERVER"), WorkspaceServerParams.type)

    for (type in listOf(PostInstallationType.Required, PostInstallationType.Optional)) {
      val serializer = PostInstallationType.serializer()
      assertEquals(type, Json.decodeFromString(serializer, Json.encodeToString(serializer, type)))
    }
  }

  @Test
  fun `dock path keys are distinct and equal to keys of the same name`() {
    // Reads every property getter of DockPathKeys by reflection and calls it on the object to
    // collect the keys.
    val keys = DockPathKeys::class.java.declaredMethods.filter { it.name.startsWith("get") }.map { it.invoke(DockPathKeys) }
    // The set merges keys that are equal, that is keys with the same name, so a repeated name
    // would bring the count below 18; values that are not DockPath are filtered out first.
    assertEquals(18, keys.filterIsInstance<DockPath<*>>().toSet().size)
    // DockPath equality depends on the name only, so a fresh key with the same name equals the
    // declared one.
    assertEquals(DockPathKeys.LogsPath, DockPath<Path>("logs"))
  }
}
