/*
 * Wraps an immutable Instant, and minusDays returns a new object, so a DateRange can be shared
 * freely. A day here is exactly 24 hours, so now().minusDays(5) is 120 hours back, whatever
 * daylight-saving shifts fall in between.
 */
package time

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * A point in time that date ranges are counted from, e.g. now().minusDays(5).
 */
class DateRange private constructor(private val instant: Instant) {
    fun minusDays(days: Long): DateRange = DateRange(instant.minus(days, ChronoUnit.DAYS))

    fun toDate(): Date = Date.from(instant)

    companion object {
        @JvmStatic
        fun now(): DateRange = DateRange(Instant.now())
    }
}
