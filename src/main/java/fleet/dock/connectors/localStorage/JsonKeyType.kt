/*
 * Defines the contract for typed JSON values kept in LocalStorage: a key carries its storage key,
 * a serializer, a Json instance and a comparator for ordering key versions. Impl holds the shared
 * logger and the default Json configuration. It also holds a serializer for sets of
 * LocalStorageKey that stores each key as an LSK and turns it back on reading, keeping the set's
 * iteration order in both directions.
 */
package fleet.dock.connectors.localStorage

import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

/**
 * A typed JSON value in local storage under [localStorageKey]; [comparator] orders its key versions.
 */
public interface JsonKey<T : Any> {
  public val comparator: Comparator<LocalStorageKey>
  public val localStorageKey: LocalStorageKey
  public val serializer: KSerializer<T>
  public val json: Json

  public fun getImpl(storage: LocalStorage): T?

  public fun putImpl(storage: LocalStorage, value: T)

  public companion object {
    // Compares versions as integers, so "10" sorts after "2", where plain string order would put
    // it first; a version that is not an integer makes toInt throw NumberFormatException.
    public val versionAsInt: Comparator<LocalStorageKey> = compareBy { it.version.toInt() }
  }
}

internal object Impl {
  val logger = KotlinLogging.logger {}

  val defaultJson: Json = Json { DefaultJsonConfig(this) }

  private val lskSetSerializer = SetSerializer(LSK.serializer())

  /**
   * Reuses the LSK set's descriptor, so the stored JSON has the same shape as a set of LSK values
   * and only the element type changes on the way in and out.
   */
  val knownKeysSerializer: KSerializer<Set<LocalStorageKey>> = object : KSerializer<Set<LocalStorageKey>> {
    override val descriptor = lskSetSerializer.descriptor

    override fun serialize(encoder: Encoder, value: Set<LocalStorageKey>) =
      encoder.encodeSerializableValue(lskSetSerializer, value.mapTo(LinkedHashSet(), LocalStorageKeyToLsk))

    override fun deserialize(decoder: Decoder): Set<LocalStorageKey> =
      decoder.decodeSerializableValue(lskSetSerializer).mapTo(LinkedHashSet(), LskToLocalStorageKey)
  }
}
