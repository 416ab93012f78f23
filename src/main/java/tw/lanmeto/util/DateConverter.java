package tw.lanmeto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts between date strings written in one time zone and dates shown in another.
 */
public class DateConverter {

    /**
     * Reads text as a wall time in textZone. The result is the same instant whatever dateZone it
     * is later shown in. Returns null when the text does not match the format.
     */
    public static Date parseInZones(String text, SimpleDateFormat format, TimeZone textZone, TimeZone dateZone) {
        synchronized (format) {
            format.setTimeZone(textZone);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * Writes date as a wall time in textZone.
     */
    public static String formatInZones(Date date, SimpleDateFormat format, TimeZone dateZone, TimeZone textZone) {
        synchronized (format) {
            format.setTimeZone(textZone);
            return format.format(date);
        }
    }

    /**
     * A zone with the given offset from GMT in hours, or null when no zone has that offset.
     */
    public static TimeZone timeZoneFromOffset(int offsetHours) {
        if (offsetHours < -12 || offsetHours > 14) {
            return null;
        }
        return TimeZone.getTimeZone(String.format(java.util.Locale.US, "GMT%+03d:00", offsetHours));
    }

    public static boolean isWithin(Date date, Date other, long rangeMs) {
        return Math.abs(date.getTime() - other.getTime()) <= rangeMs;
    }
}
