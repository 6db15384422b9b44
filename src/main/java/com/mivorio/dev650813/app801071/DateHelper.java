/*
 * Converts between Date and text in two fixed patterns, always in UTC and with US digits, and
 * turns parse failures into null instead of exceptions.
 */
package com.mivorio.dev650813.app801071;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as stored text: UTC with milliseconds, in a format whose text order is time order.
 */
public final class DateHelper {
    private static final String STORED_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateHelper() {
    }

    /**
     * A new formatter is made for every call because SimpleDateFormat keeps mutable state and
     * cannot be shared across threads; Locale.US keeps the digits ASCII on any device.
     */
    private static SimpleDateFormat newFormat(final String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(final Date date) {
        return newFormat(STORED_PATTERN).format(date);
    }

    public static String formatNow() {
        return format(new Date());
    }

    /** Parses stored text, or returns null when it is not in the stored format. */
    public static Date parseDate(final String text) {
        return parse(text, STORED_PATTERN);
    }

    /** Parses an ISO 8601 UTC time such as YouTube's publishedAt, or returns null. */
    public static Date parseIsoDate(final String text) {
        // The Z is a quoted literal, so the zone comes from the UTC setting, and text with
        // fractional seconds or an offset such as +01:00 fails and yields null.
        return parse(text, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    private static Date parse(final String text, final String pattern) {
        try {
            return newFormat(pattern).parse(text);
        } catch (final ParseException e) {
            return null;
        }
    }
}
