/*
 * Serializable product record whose dates stay as raw strings and are parsed to LocalDate only
 * when read.
 */
package fleet.dock.connectors

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductData(
    val code: String,
    @SerialName("fallbackDate") val fallbackDateString: String?,
    @SerialName("paidUpTo") val paidUpToString: String?,
    val extended: Boolean?,
    val properties: Map<String, String>?,
) {

    /**
     * This getter has no backing field, so the serializer skips it and a new formatter is built on
     * every read.
     */
    private val licenseDateFormat: DateTimeFormatter
        get() {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd")
        }

    internal val fallbackDate: LocalDate?
        get() {
            // A null string yields null, and a string not in yyyy-MM-dd form makes LocalDate.parse
            // throw a DateTimeParseException.
            return fallbackDateString?.let { LocalDate.parse(it, licenseDateFormat) }
        }

    val paidUpTo: LocalDate?
        get() {
            return paidUpToString?.let { LocalDate.parse(it, licenseDateFormat) }
        }

}
