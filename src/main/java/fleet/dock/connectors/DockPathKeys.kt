/*
 * Collects typed DockPath<Path> keys, each identified by its own string name, for the locations
 * dock code refers to, such as caches, logs, config, preferences, descriptors, the launcher and
 * AppCDS helpers.
 */
package fleet.dock.connectors

import fleet.dock.api.DockPath
import java.nio.file.Path

object DockPathKeys {
  /**
   * Each key's string name is what tells it apart, so every name here must stay distinct.
   */
  val BundledCodeCachePath: DockPath<Path> = DockPath("bundledCodeCache")

  val CodeCachePath: DockPath<Path> = DockPath("codeCache")

  val CachesPath: DockPath<Path> = DockPath("caches")

  val LogsPath: DockPath<Path> = DockPath("logs")

  val ConfigPath: DockPath<Path> = DockPath("config")

  val PreferencesPath: DockPath<Path> = DockPath("preferences")

  val DefaultShipDescriptorPath: DockPath<Path> = DockPath("defaultShipDescriptor")

  val DefaultBundlesDescriptorsPath: DockPath<Path> = DockPath("defaultBundlesDescriptors")

  val FleetCfgPath: DockPath<Path> = DockPath("fleetCfg")

  val LauncherPath: DockPath<Path> = DockPath("launcher")

  val PrintEnvPath: DockPath<Path> = DockPath("printenv")

  val BundledIntelliJPath: DockPath<Path> = DockPath("bundledIntellij")

  val UserHomePath: DockPath<Path> = DockPath("userHome")

  val HeapDumpPath: DockPath<Path> = DockPath("heapDump")

  val KeymapPath: DockPath<Path> = DockPath("keymap")

  /**
   * The three AppCDS keys are separate entries: one for the dump and two for the executables that
   * build the class list and write the dump.
   */
  val AppCDSDumpPath: DockPath<Path> = DockPath("appCdsDump")

  val AppCDSBuildClassListExecutablePath: DockPath<Path> = DockPath("appCdsBuildClassListExecutable")

  val AppCDSDumpExecutablePath: DockPath<Path> = DockPath("appCdsDumpExecutable")
}
