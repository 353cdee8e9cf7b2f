/*
 * Sets up a kotlinx.serialization Json builder so decoding is lenient.
 */
package fleet.dock.connectors.localStorage

import kotlinx.serialization.json.JsonBuilder

internal object DefaultJsonConfig: (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
       builder.run {
           // Extra JSON fields are skipped instead of making decoding fail.
           ignoreUnknownKeys = true
       }
    }

}
