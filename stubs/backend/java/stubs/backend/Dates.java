package stubs.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * Lenient date parsing for request parameters and data fields. The app's date formatter
 * (format.DateFormats) is not in the sources, so this accepts the common shapes: ISO date-times
 * with or without offset, ISO dates, "yyyy-MM-dd HH:mm[:ss]", M/d/yyyy, d/M/yyyy, d.M.yyyy,
 * RFC 1123, yyyyMMdd and epoch seconds or milliseconds. Times without an offset are UTC.
 */
final class Dates {
    private Dates() {
    }

    private static final List<DateTimeFormatter> DATE_TIMES = List.of(
            DateTimeFormatter.ISO_LOCAL_DATE_TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]"),
            DateTimeFormatter.ofPattern("M/d/yyyy H:mm[:ss]"),
            DateTimeFormatter.ofPattern("M/d/yyyy h:mm[:ss] a"));
    private static final List<DateTimeFormatter> DATES = List.of(
            DateTimeFormatter.ISO_LOCAL_DATE,
            DateTimeFormatter.BASIC_ISO_DATE,
            DateTimeFormatter.ofPattern("M/d/yyyy"),
            DateTimeFormatter.ofPattern("d/M/yyyy"),
            DateTimeFormatter.ofPattern("d.M.yyyy"),
            DateTimeFormatter.ofPattern("yyyy/M/d"));

    /**
     * Returns null for null/blank input; throws IllegalArgumentException if nothing matches.
     * A date without time means the start of that day, or its last millisecond if endOfDay.
     */
    static Instant parse(String s, boolean endOfDay) {
        if (s == null || s.isBlank()) {
            return null;
        }
        String t = s.trim();
        if (t.matches("\\d{9,11}")) {
            return Instant.ofEpochSecond(Long.parseLong(t));
        }
        if (t.matches("\\d{12,}")) {
            return Instant.ofEpochMilli(Long.parseLong(t));
        }
        try {
            return OffsetDateTime.parse(t).toInstant();
        } catch (DateTimeParseException ignored) {
        }
        try {
            return OffsetDateTime.parse(t, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
        } catch (DateTimeParseException ignored) {
        }
        for (DateTimeFormatter f : DATE_TIMES) {
            try {
                return LocalDateTime.parse(t, f.withLocale(java.util.Locale.US)).toInstant(ZoneOffset.UTC);
            } catch (DateTimeParseException ignored) {
            }
        }
        for (DateTimeFormatter f : DATES) {
            try {
                LocalDate d = LocalDate.parse(t, f);
                Instant start = d.atStartOfDay().toInstant(ZoneOffset.UTC);
                return endOfDay ? start.plusMillis(86_400_000L - 1) : start;
            } catch (DateTimeParseException ignored) {
            }
        }
        throw new IllegalArgumentException("unparseable date: " + s);
    }
}
