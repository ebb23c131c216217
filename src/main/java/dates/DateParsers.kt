/*
 * Both parsers share parseOrNull, which builds a new US-locale SimpleDateFormat on each call, so
 * no formatter is shared between threads. A null string or a ParseException gives null.
 */
package dates

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Parses dates as the backend sends them; null when the text doesn't match. */
private fun parseOrNull(pattern: String, dateString: String?): Date? = try {
    // parse reads from the start and ignores trailing text; an invalid pattern throws
    // IllegalArgumentException, which is not caught.
    dateString?.let { SimpleDateFormat(pattern, Locale.US).parse(it) }
} catch (e: ParseException) {
    null
}

/** The assessment date of a symbol's latest price. */
object AssessmentDateParser {
    fun pattern(): String = "yyyy-MM-dd'T'HH:mm:ss"

    fun parse(pattern: String, dateString: String?): Date? = parseOrNull(pattern, dateString)
}

/** The date part of the backend's timestamps, such as a report's cover date. */
object DateFormatManager {
    fun serverDateFormat(): String = "yyyy-MM-dd"

    fun parseDate(pattern: String, dateString: String?): Date? = parseOrNull(pattern, dateString)
}
