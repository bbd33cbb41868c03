/*
 * Parses feed-style date strings into epoch milliseconds and formats timestamps as text relative
 * to now, switching to an absolute date after 24 whole hours. parseDate never throws: null or
 * unparseable input yields the current time, so such items show as a few seconds old and count as
 * recent. The two shared formatters are static SimpleDateFormat instances using the device locale,
 * and only the ISO one is fixed to UTC. The hour and minute helpers use the default time zone.
 */
package com.sydania.news.util;

import android.content.res.Resources;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides utility methods for working on date and time.
 */
public class DateUtils {
    private static final String logTag = DateUtils.class.getName();
    /**
     * Z is a literal letter in this pattern, so the output is correct only because the time zone
     * is set to UTC below.
     */
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private static final SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a z", Locale.getDefault());

    static {
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static long parseDate(String dateString) {
        long timeStamp = -1L;

        if (dateString == null) {
            timeStamp = System.currentTimeMillis();

        } else {
            String formatString = "EEE, d MMM yyyy HH:mm:ss ";
            // A string containing Z gets a pattern that matches the letter Z literally. Otherwise
            // the trailing zone is parsed as a zone name or offset, such as GMT or +0200.
            if (dateString.contains("Z")) {
                formatString = formatString + "'Z'";
            } else {
                formatString = formatString + "zzz";
            }

            // A new parser is built on each call because the pattern depends on the input. Day and
            // month names are read in English, as feeds write them, whatever the device's locale.
            SimpleDateFormat dateParser = new SimpleDateFormat(formatString, Locale.US);
            // This zone applies only when the string ends in the literal Z, since then no zone is
            // read from the string itself.
            dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date parsedDate = dateParser.parse(dateString);
                timeStamp = parsedDate.getTime();

            } catch (ParseException e) {
                Log.e(logTag, "Error in Parsing date string");
                // Fall back to current timestamp
                timeStamp = System.currentTimeMillis();
            }
        }

        return timeStamp;
    }

    public static String formatDateString(String timeStampString) {
        long timeStamp = parseDate(timeStampString);
        return formatRelative(timeStamp);
    }

    public static String formatRelative(Date date) {
        return formatRelative(date.getTime());
    }

    public static String formatRelative(long timeStamp) {
        long currentTime = System.currentTimeMillis();
        return formatRelativeTime(timeStamp, currentTime);
    }

    /**
     * Formats a timestamp into a String with the relative time to now.
     */
    public static String formatRelativeTime(long timeStamp, long currentTime) {

        // Taking the absolute difference makes future timestamps read the same as past ones.
        long diff = Math.abs(currentTime - timeStamp);
        Resources resources = App.getAppContext().getResources();

        // Below a minute the count is in seconds; a 42,000 ms gap, for example, gives 42 for
        // frn_second.
        if (diff < 1 * android.text.format.DateUtils.MINUTE_IN_MILLIS) {
            int seconds = (int) (diff / android.text.format.DateUtils.SECOND_IN_MILLIS);
            return resources.getString(R.string.frn_second, seconds);
        }

        if (diff < 60 * android.text.format.DateUtils.MINUTE_IN_MILLIS) {
            int minutes = (int) (diff / android.text.format.DateUtils.MINUTE_IN_MILLIS);
            return resources.getString(R.string.frn_minute, minutes);
        }

        // Hours are truncated, so hours <= 24 covers gaps up to just under 25 hours; from 25 hours
        // on, the absolute date is shown.
        int hours = (int) (diff / android.text.format.DateUtils.HOUR_IN_MILLIS);
        if (hours <= 24) {
            return resources.getString(R.string.frn_hour, hours);
        }

        Date date = new Date(timeStamp);
        // displayFormat uses the device's time zone and locale.
        return displayFormat.format(date);
    }

    /**
     * Checks if the timestamp is at most 24 whole hours away from now.
     */
    public static boolean isRecent(String timeStampString) {
        long timeStamp = parseDate(timeStampString);
        return isRecent(timeStamp);
    }

    public static boolean isRecent(Date timeStamp) {
        return isRecent(timeStamp.getTime());
    }

    public static boolean isRecent(long timeStamp) {
        long currentTime = System.currentTimeMillis();
        // Applies the same truncation as formatRelativeTime, so this is true exactly when that
        // method shows a relative time instead of a date.
        long diff = Math.abs(currentTime - timeStamp) / android.text.format.DateUtils.HOUR_IN_MILLIS;
        return diff <= 24;
    }

    /**
     * Now with ISO8601 in UTC time zone.
     */
    public static String nowIso8601() {
        Date now =  Calendar.getInstance().getTime();
        String nowIso8601 = isoFormat.format(now);
        return nowIso8601;
    }

    public static long timeOfDayMillis(int hourOfDay, int minute) {
        // The lenient calendar rolls month and day 0 over, so the date part is the same on every
        // call and only hour and minute change the result. It is computed in the default time
        // zone.
        GregorianCalendar c = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        return c.getTimeInMillis();
    }

    public static int getHourOfDay(long timeMillis) {
        // Reads the hour in the default time zone, the same zone timeOfDayMillis uses.
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(timeMillis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfHour(long timeMillis) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(timeMillis);
        return c.get(Calendar.MINUTE);
    }
}
