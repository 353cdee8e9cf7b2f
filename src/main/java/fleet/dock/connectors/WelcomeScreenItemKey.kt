/*
 * Serializable sealed set of item keys, each giving an optional icon key and a default name that
 * falls back to its type name.
 */
package fleet.dock.connectors

import fleet.util.openmap.SerializedValue
import kotlinx.serialization.Serializable

@Serializable
sealed interface WelcomeScreenItemKey {
    val iconKey: String? get() = null
    /**
     * Uses the simple class name, so Connections and Host yield "Connections" and "Host"; Custom
     * returns its id and RecentWorkspaces returns "Workspaces".
     */
    val defaultName: String get() = this::class.simpleName!!

    @Serializable
    data class Custom(val id: String, override val iconKey: String? = null) : WelcomeScreenItemKey {
        override val defaultName: String get()= id
    }

    @Serializable
    data object RecentWorkspaces : WelcomeScreenItemKey {
        override val defaultName: String get() = "Workspaces"
    }

    @Serializable
    data class Host(val hostId: SerializedValue, val supervisorKey: String) : WelcomeScreenItemKey

    @Serializable
    data object Connections : WelcomeScreenItemKey
}
