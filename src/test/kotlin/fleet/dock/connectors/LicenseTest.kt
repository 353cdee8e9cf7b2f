/*
 * Checks how license data moves through JSON. Each license in a payload stays an encoded string
 * until decode() is called, so a bad entry does not break the others. Product dates are read from
 * strings when accessed. Request subclasses carry a type field. A license fetcher and a cache
 * evictor placed on a dock context can be found and called from code running inside it.
 */
package fleet.dock.connectors

import fleet.dock.api.DockContextElement
import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LicenseTest {
  /**
   * Product A has ISO dates and a paidUpTo; product B has a fallback date in another format and no
   * paidUpTo.
   */
  private val license = """{"licenseId":"L1","licenseeName":"Org","assigneeName":"Ann","assigneeEmail":"ann@example.org",
    "licenseRestriction":"","checkConcurrentUse":false,"metadata":"m","hash":"h","gracePeriodDays":7,"autoProlongated":true,
    "products":[{"code":"A","fallbackDate":"2026-01-02","paidUpTo":"2027-03-04","extended":false,"properties":{}},
                {"code":"B","fallbackDate":"02.01.2026"}]}"""

  @Test
  fun `license payloads decode each license on its own and parse product dates`() {
    // The payload wraps each license as a JSON string, and the second one is malformed on purpose.
    val payload = Json.encodeToString(mapOf("licenses" to listOf(license, "{not json")))
    // Decoding the outer payload succeeds despite the bad entry, because the entries are not
    // parsed yet.
    val licenses = licenseJson.decodeFromString<LicenseJsons>(payload).licenses
    val (a, b) = licenses[0].decode().products
    assertEquals(LocalDate.of(2026, 1, 2), a.fallbackDate)
    assertEquals(LocalDate.of(2027, 3, 4), a.paidUpTo)
    assertNull(b.paidUpTo)
    // decode() succeeded, so the date is parsed only when the property is read, and the non-ISO
    // format throws there.
    assertThrows<DateTimeParseException> { b.fallbackDate }
    // The malformed entry fails only now, with a serialization error, which is an
    // IllegalArgumentException.
    assertThrows<IllegalArgumentException> { licenses[1].decode() }
  }

  @Test
  fun `license requests keep their type through JSON`() {
    val requests = listOf(
      BaseLicenseRequest.AnonymousTrialLicenseRequest("1.0", 1L, "edition", "P"),
      BaseLicenseRequest.TrialLicenseRequest("user", "1.0", 1L, "edition", "P"),
      BaseLicenseRequest.LicenseRequest("user", "1.0", 1L, "edition", "P"),
    )
    for (request in requests) {
      val encoded = Json.encodeToString(BaseLicenseRequest.serializer(), request)
      // The type field holds the fully qualified class name of the request.
      assertEquals(request::class.qualifiedName, Json.parseToJsonElement(encoded).jsonObject["type"]?.jsonPrimitive?.content)
      assertEquals(request, Json.decodeFromString(BaseLicenseRequest.serializer(), encoded))
    }
  }

  @Test
  fun `license functions put on a dock context are found from code running in it`() = runBlocking {
    val evicted = mutableListOf<String>()
    val fetcher: suspend (String) -> Result<String> = { Result.success("license for $it") }
    val evictor: suspend (String) -> Unit = { evicted += it }
    withContext(DockContextElement(LicenseFetcherKey, fetcher) + DockContextElement(LicenseCacheEvictorKey, evictor)) {
      assertEquals(Result.success("license for t"), currentCoroutineContext()[LicenseFetcherKey]?.value?.invoke("t"))
      currentCoroutineContext()[LicenseCacheEvictorKey]?.value?.invoke("k")
    }
    // The evictor ran once, from inside the context, with the key it was given.
    assertEquals(listOf("k"), evicted)
  }
}
