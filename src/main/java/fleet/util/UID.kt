/*
 * Wraps a string id; as an inline value class it serializes as the bare string.
 */
package fleet.util

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class UID(val id: String)
