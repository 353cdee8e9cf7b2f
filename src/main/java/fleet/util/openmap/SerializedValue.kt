package fleet.util.openmap

import kotlinx.serialization.Serializable

/**
 * A value kept in its serialized (JSON) form.
 */
@Serializable
@JvmInline
value class SerializedValue(val json: String)
