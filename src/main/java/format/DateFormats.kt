/*
 * Builds a new formatter on every call, which matters because SimpleDateFormat is not thread-safe.
 * Locale.US keeps the digits ASCII whatever the device locale is.
 */
package format

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The date format of the backend's query parameters, in UTC.
 */
object DateFormats {
    fun formatter(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
