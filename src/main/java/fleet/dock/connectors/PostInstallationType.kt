/*
 * Serializable sealed type with two singleton cases, Required and Optional, so a when over it can
 * be exhaustive.
 */
package fleet.dock.connectors

import kotlinx.serialization.Serializable

@Serializable
sealed class PostInstallationType {
    @Serializable
    data object Required : PostInstallationType()

    @Serializable
    data object Optional : PostInstallationType()
}
