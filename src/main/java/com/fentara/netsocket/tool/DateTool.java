package com.fentara.netsocket.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Time texts ("yyyy-MM-dd HH:mm:ss") and milliseconds. */
public class DateTool {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static String text(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    /** Millis as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        return text(millis, DEFAULT_FORMAT);
    }

    /** A time text rewritten as "yyyy-MM-dd HH:mm:ss"; text that does not parse is returned as is. */
    public static String formatTime(String text) {
        long t = toMillis(text);
        return t == 0 ? text : formatTime(t);
    }

    /** Millis as "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return text(millis, "yyyy-MM-dd");
    }

    /** The "yyyy-MM-dd" part of a time text. */
    public static String formatDate(String text) {
        String s = formatTime(text);
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    /** Millis as "yyyy-MM". */
    public static String formatYearMonth(long millis) {
        return text(millis, "yyyy-MM");
    }

    /**
     * The week of millis as "yyyy-w": the default locale's week of the year, after the year that
     * week belongs to, so the days of a week that runs over New Year share one text.
     */
    public static String formatWeek(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int week = c.get(Calendar.WEEK_OF_YEAR), year = c.get(Calendar.YEAR);
        if (week == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) year++;
        if (week > 50 && c.get(Calendar.MONTH) == Calendar.JANUARY) year--;
        return year + "-" + week;
    }

    /** A duration in millis as "mm:ss". */
    public static String formatDuration(long millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /** "HH:mm" of a time text. */
    public static String getHourMinute(String text) {
        return text(toMillis(text), "HH:mm");
    }

    /** Hour of day of a time text. */
    public static int getHour(String text) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(toMillis(text));
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Millis of a time text: "yyyy-MM-dd HH:mm:ss", without seconds or time, "/" for "-", or
     * digits as millis. 0 when it does not parse.
     */
    public static long toMillis(String text) {
        if (text == null) return 0;
        text = text.trim().replace('/', '-');
        if (text.matches("\\d{10,}")) return Long.parseLong(text);
        for (String p : new String[]{DEFAULT_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            long t = toMillis(text, p);
            if (t != 0) return t;
        }
        return 0;
    }

    /** Millis of a text in the given pattern; 0 when it does not parse. */
    public static long toMillis(String text, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
            f.setLenient(false);
            return f.parse(text.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** Sign of a difference, for comparators: -1, 0 or 1. */
    public static int toCompareResult(long diff) {
        return diff > 0 ? 1 : diff < 0 ? -1 : 0;
    }

    /** Minutes from time a to time b, both "HH:mm:ss" (surrounding spaces allowed). */
    public static long diff(String a, String b) {
        return (toMillis(b.trim(), "HH:mm:ss") - toMillis(a.trim(), "HH:mm:ss")) / 60000;
    }

    /** True when the time text is later than now. */
    public static boolean isNotExpired(String text) {
        return toMillis(text) > System.currentTimeMillis();
    }

    /** True when the time text is earlier than now (or does not parse). */
    public static boolean isPast(String text) {
        return toMillis(text) < System.currentTimeMillis();
    }

    /** True when the time text falls on today's date. */
    public static boolean isToday(String text) {
        return formatDate(text).equals(formatDate(System.currentTimeMillis()));
    }
}
