/*
 * Formats and parses dates with SimpleDateFormat and computes week boundaries with Calendar in the
 * default time zone. When the given pattern is null, formatting and parsing fall back to
 * "yyyy-MM-dd HH:mm:ss". A new formatter is created on every call, so no formatter is shared
 * between threads. The week helpers either count from DAY_OF_WEEK to reach Monday at midnight, or
 * set Monday as the first day and jump to a day of that week while keeping the time of day.
 */
package com.ralravel.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    
    public static final String formatDefault = "yyyy-MM-dd HH:mm:ss";
    
    public static final String formatMdySlash = "MM/dd/yyyy";
    
    public static final String formatYmd = "yyyy-MM-dd";
    
    public static final String formatYmdNoHL = "yyyyMMdd";

    /**
     * Pads to two digits: 3 gives "03" and 12 gives "12".
     */
    public static String formatMonth(int month) {
        String monthFormated;
        if (month < 10)
            monthFormated = "0" + month;
        else
            monthFormated = month + "";

        return monthFormated;
    }

    /**
     * Same padding as formatMonth: 7 gives "07".
     */
    public static String formatDay(int day) {
        String dayFormated;
        if (day < 10)
            dayFormated = "0" + day;
        else
            dayFormated = day + "";

        return dayFormated;
    }

    /**
     * Any exception, such as a null date or an invalid pattern, is swallowed, and null is
     * returned.
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat dateFormat;
        String dateFormated = null;
        try {
            dateFormat = new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format);
            dateFormated = dateFormat.format(date);
        } catch (Exception e) {
        }

        return dateFormated;

    }

    public static String format(Date date) {
        return formatDate(date, null);
    }

    /**
     * Parses with the default pattern, then re-formats with the given one, so the pattern
     * "yyyy-MM-dd HH:mm" drops the seconds. Lenient parsing accepts single-digit fields and pads
     * them on output. Null or empty input returns "". An unparsable string makes deformat return
     * null, and the format call then throws to the caller.
     */
    public static String formatString(String date, String format) throws Exception {
        SimpleDateFormat dateFormat;
        String s = "";
        if (date == null || date.equals("")) {
            return "";
        }
        dateFormat = new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format);
        s = dateFormat.format(DateFormatter.deformat(date));

        return s;

    }

    public static String format(String date) throws Exception {
        return formatString(date, null);
    }

    /**
     * Parses only the default pattern. On failure the stack trace goes into a local StringWriter
     * that is never printed, so a null return is the only sign of the error.
     */
    public static Date deformat(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date first = null;
        try {
            first = sdf.parse(date);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw, true));
        }
        return first;
    }

    /**
     * Same as deformat(String), but with the caller's pattern.
     */
    public static Date deformat(String date, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format);
        Date first = null;
        try {
            first = sdf.parse(date);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw, true));
        }
        return first;
    }
    
    /**
     * Treats timestamp as milliseconds since the epoch and formats it with the default pattern.
     */
    public static String format(long timestamp) throws Exception {

        return format(new Date(timestamp));
    }

    public static Date getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * Same conversion with the caller's pattern; returns null if formatting fails.
     */
    public static String format(long timestamp, String format) throws Exception {
        return formatDate(new Date(timestamp), format);
    }

    /**
     * dimanche =1 ,lundi =2
     */
    public static Date startDateThisWeek() {

        // Moves back to this week's Monday. For Sunday (1) it goes back 1 + 5 = 6 days; otherwise
        // it goes back dayOfWeek - 2 days, so Wednesday (4) goes back 2. getMiddleNight and
        // deformat then cut the result to midnight.
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -(dayOfWeek + 5));
        }else{
            cal.add(Calendar.DATE, -(dayOfWeek - 2));
        }
        return deformat(getMiddleNight(cal.getTime()));
    }

    /**
     * dimanche =1 ,lundi =2
     */
    public static Date endDateThisWeek() {
        // Returns next Monday at midnight, the exclusive end of this week. A day other than Sunday
        // first adds 8 - dayOfWeek days to reach Sunday, which is 4 for Wednesday (4). Every case
        // then adds one more day.
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek != Calendar.SUNDAY) {
            cal.add(Calendar.DATE, 7 - (dayOfWeek - 1));
        }
        cal.add(Calendar.DATE, 1);
        return deformat(getMiddleNight(cal.getTime()));

    }

    /**
     * Subtracts span days through Calendar, so month and year rollover is handled; a negative span
     * moves forward.
     */
    public static Date dateBefore(Date date, int span) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -span);
        return cal.getTime();
    }

    /**
     * Adds span days; dateBefore(date, n) gives the same result as dateAfter(date, -n).
     */
    public static Date dateAfter(Date date, int span) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, span);
        return cal.getTime();
    }

    /**
     * samedi
     */
    public static Date getWeekendStart(Date date) {
        // With Monday as the first day, firstDayOfWeek + 5 is 7, SATURDAY, so the date moves to
        // the Saturday of its Monday-based week.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 5);
        return cal.getTime();
    }

    /**
     * dimanche
     */
    public static Date getWeekendEnd(Date date) {
        // firstDayOfWeek + 6 is 8, past SATURDAY. The lenient Calendar resolves it to six days
        // after Monday, which is the Sunday that ends the Monday-based week.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }

    /**
     * dimanche =1 ,lundi =2 下周
     */
    public static Date getNextWeekStart(Date date) {
        // Adds 7 days, then moves to the Monday of that week while keeping the time of day. For a
        // Sunday input, the result is the very next day.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.add(Calendar.DATE, +7);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }

    /**
     * The Sunday of the following week, using the same +6 resolution as getWeekendEnd.
     */
    public static Date getNextWeekEnd(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.add(Calendar.DATE, +7);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }

    /**
     * dimanche =1 ,lundi =2 下下周
     */
    public static Date getNextNextWeekStart(Date date) {
        // Same steps as getNextWeekStart, but 14 days ahead.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.add(Calendar.DATE, +14);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }

    public static Date getNextNextWeekEnd(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.add(Calendar.DATE, +14);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }

    /**
     * Returns a string, not a Date: the day as yyyy-MM-dd followed by " 00:00:00", ready for
     * deformat.
     */
    public static String getMiddleNight(Date date) {
        return formatDate(date, "yyyy-MM-dd") + " 00:00:00";
    }

    /**
     * Prints sample results for a manual check of endDateThisWeek and formatString.
     */
    public static void main(String[] args) {
        try {
            System.out.println(endDateThisWeek());
            System.out.println(formatString("2015-1-18 9:0:0", "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
