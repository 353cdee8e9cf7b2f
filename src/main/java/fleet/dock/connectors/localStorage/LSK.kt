/*
 * A serializable pair of key and version strings.
 */
package fleet.dock.connectors.localStorage

import kotlinx.serialization.Serializable

@Serializable
internal data class LSK(val key: String, val version: String)
