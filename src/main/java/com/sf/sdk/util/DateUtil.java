package com.sf.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts for events and screens. Times are epoch milliseconds.
 */
public class DateUtil {

    /**
     * Times with their zone offset, so device and server times can be compared.
     */
    private static final String ZONED_PATTERN = "yyyy-MM-dd HH:mm:ss Z";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * The HTTP Date header (RFC 1123), e.g. "Tue, 15 Nov 1994 08:12:31 GMT".
     */
    private static final String HTTP_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * The device's current time in its own zone.
     */
    public static String now() {
        return format(TimeZone.getDefault());
    }

    /**
     * The device's current time in the given zone.
     */
    public static String format(TimeZone timeZone) {
        return format(timeZone, ZONED_PATTERN, System.currentTimeMillis());
    }

    /**
     * An HTTP Date header in the same form as format(TimeZone), in GMT. null gives null; a header
     * that does not parse is returned as given.
     */
    public static String format(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat(HTTP_DATE_PATTERN, Locale.US);
            Date date = parser.parse(httpDate);
            return format(TimeZone.getTimeZone("GMT"), ZONED_PATTERN, date.getTime());
        } catch (ParseException e) {
            return httpDate;
        }
    }

    /**
     * The time in the device's zone with the given SimpleDateFormat pattern.
     */
    public static String format(String pattern, long time) {
        return format(TimeZone.getDefault(), pattern, time);
    }

    public static String format(TimeZone timeZone, String pattern, long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(time));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's zone.
     */
    public static String formatTime(long time) {
        return format(TIME_PATTERN, time);
    }

    /**
     * Whether both times fall on the same calendar day in the device's zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
