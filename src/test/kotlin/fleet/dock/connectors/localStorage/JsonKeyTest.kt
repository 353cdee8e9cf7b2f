/*
 * Checks the reading rules of JsonKey against MapStorage. A missing value, a value with extra
 * fields and a malformed value must be handled differently. A migration key must convert the
 * previous version's value without writing it. A backward-compatible key must fall back through
 * the recorded versions in numeric order and then to the original key.
 */
package fleet.dock.connectors.localStorage

import fleet.dock.api.LocalStorageKey
import fleet.dock.connectors.MapStorage
import kotlinx.serialization.Serializable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JsonKeyTest {
  @Serializable
  data class Named(val name: String)

  @Serializable
  data class Titled(val title: String)

  private val storage = MapStorage()
  private val key = JsonKey(LocalStorageKey("item", "1"), Named.serializer())

  @Test
  fun `a value put is read back, and a missing or malformed one is told apart`() {
    /**
     * A missing value is a success holding null, so getJson can tell it apart from a failed read.
     */
    assertEquals(Result.success(null), storage.getJson(key))
    storage.putJson(key, Named("a"))
    assertEquals(Named("a"), storage.getJsonOrNull(key))

    storage.map[key.localStorageKey] = """{"name":"b","unknown":1}"""
    /**
     * Fields that Named does not declare are ignored on reading.
     */
    assertEquals(Named("b"), storage.getJsonOrNull(key))

    storage.map[key.localStorageKey] = "{"
    assertTrue(storage.getJson(key).isFailure)
    /**
     * Malformed JSON fails in getJson, while getJsonOrNull turns the failure into null.
     */
    assertNull(storage.getJsonOrNull(key))
  }

  @Test
  fun `a migration reads its own value first, else converts the previous one without writing it`() {
    val next = key.migration(LocalStorageKey("item", "2"), Titled.serializer()) { Titled(it.name) }
    storage.putJson(key, Named("old"))
    assertEquals(Titled("old"), storage.getJsonOrNull(next))
    // The converted value is returned but not stored under version 2.
    assertNull(storage.map[next.localStorageKey])

    storage.putJson(next, Titled("new"))
    // Once version 2 holds its own value, the conversion is no longer used.
    assertEquals(Titled("new"), storage.getJsonOrNull(next))
  }

  @Test
  fun `a backward-compatible key reads its own, then the newest older recorded version, then the previous key`() {
    val v2 = key.backwardCompatible(LocalStorageKey("item", "2"))
    val v10 = key.backwardCompatible(LocalStorageKey("item", "10"))
    storage.putJson(key, Named("one"))
    // No versions are recorded yet, so version 20 falls back to the plain version 1 key.
    assertEquals(Named("one"), storage.getJsonOrNull(key.backwardCompatible(LocalStorageKey("item", "20"))))

    storage.putJson(v2, Named("two"))
    storage.putJson(v10, Named("ten"))
    // Version 3 takes the newest recorded version below it, which is 2, because 10 is numerically
    // higher; version 20 below takes 10.
    assertEquals(Named("two"), storage.getJsonOrNull(key.backwardCompatible(LocalStorageKey("item", "3"))))
    assertEquals(Named("ten"), storage.getJsonOrNull(key.backwardCompatible(LocalStorageKey("item", "20"))))
    assertEquals(Named("ten"), storage.getJsonOrNull(v10))

    val versions = storage.map.getValue(LocalStorageKey("item-versions", "1"))
    // Putting through backward-compatible keys records them under item-versions; the plain version
    // 1 key is not among them.
    assertEquals(setOf(v2.localStorageKey, v10.localStorageKey), Impl.defaultJson.decodeFromString(Impl.knownKeysSerializer, versions))
  }
}
