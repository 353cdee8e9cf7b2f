/*
 * Defines context keys for a license fetcher and cache evictor, plus the shared Json setup for
 * decoding licenses.
 */
package fleet.dock.connectors

import fleet.dock.api.DockContextElement
import kotlinx.serialization.json.Json

val LicenseFetcherKey: DockContextElement.Key<suspend (token: String) -> Result<String>> = DockContextElement.Key("license.fetcher")

val LicenseCacheEvictorKey: DockContextElement.Key<suspend (key: String) -> Unit> = DockContextElement.Key("license.cache-evictor")

internal val licenseJson: Json by lazy {
  Json {
    // Extra fields in license payloads are skipped rather than failing the decode.
    ignoreUnknownKeys = true
    explicitNulls = false
  }
}
