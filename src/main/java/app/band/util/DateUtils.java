package app.band.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Timestamps are epoch seconds, as the data entities hold them; texts use the
 * default time zone and locale.
 */
public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static Calendar calendar(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }

    public static int getYear(long seconds) {
        return calendar(seconds).get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(long seconds) {
        return calendar(seconds).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long seconds) {
        return calendar(seconds).get(Calendar.DAY_OF_MONTH);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(date);
    }

    public static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** Seconds for text in the pattern; 0 when it does not parse. */
    public static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Seconds at 00:00 of the day the text starts with ("yyyy-MM-dd"); anything after the date,
     * such as a time, is ignored.
     */
    public static long parseDate(String text) {
        return parse(text, DAY_PATTERN);
    }

    /** Seconds for "yyyy-MM-dd HH:mm:ss". */
    public static long parseTimestamp(String text) {
        return parse(text, DATE_TIME_PATTERN);
    }

    /** A count of seconds as "HH:mm:ss"; hours go past 24 rather than wrap. */
    public static String formatDuration(int seconds) {
        int value = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", value / 3600, value / 60 % 60, value % 60);
    }

    /** Today moved by days (negative for the past), in the pattern. */
    public static String shiftDate(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /** The date text moved by days, read and written in the pattern; the text itself if it does not parse. */
    public static String offsetDay(int days, String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
