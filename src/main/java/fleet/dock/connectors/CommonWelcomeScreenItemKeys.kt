/*
 * Shared custom welcome-screen item keys, each built from a label and an icon string.
 */
package fleet.dock.connectors

object CommonWelcomeScreenItemKeys {
  @Deprecated("git is no first-level page on the welcome screen")
  val Git = WelcomeScreenItemKey.Custom("Git", "icons.vcs.vcs")

  val JoinSession = WelcomeScreenItemKey.Custom("Join Session", "icons.user-add")
}
