package sa.zalravex.inroster.util;

import android.support.annotation.Nullable;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time utilities.
 * <p/>
 * <b>Assumptions</b>
 * <p/>
 * Events dates are all written in Beirut Time Zone {@link #DEFAULT_TIME_ZONE}, so incoming date strings and
 * timestamps are interpreted in that time zone.
 * <b>All calendars used in this code comes from {@link #toCalendar(String, String)} or {@link #format(int, String)}</b> which convert coming date strings from server into their corresponding calendars and take into consideration the assumptions above.
 */
public class TimeUtils {

    private static final String TAG = "DateUtils";
    /**
     * An invalid zone ID would silently fall back to GMT, so this ID must stay exact.
     */
    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("Asia/Beirut");
    private TimeUtils() {
    }

    /**
     * Format timestamp into date string corresponding to given pattern and timezone provided.
     *
     * @param timestamp timestamp that comes from server in seconds, please notice that we assume here that timezone of this timestamp is always DEFAULT_TIME_ZONE as events dates comes always in this timezone regardless of user timezone
     * @param format    e.g. 'dd MMM'
     * @return date string corresponding to given pattern in DEFAULT_TIME_ZONE
     */
    public static String format(int timestamp, String format) {
        return format(timestamp, format, DEFAULT_TIME_ZONE);
    }

    /**
     * Format timestamp into date string corresponding to given pattern and timezone provided.
     *
     * @param timestamp  timestamp that comes from server in seconds, please notice that we assume here that timezone of this timestamp is always DEFAULT_TIME_ZONE as events dates comes always in this timezone regardless of user timezone
     * @param format     e.g. 'dd MMM'
     * @param toTimeZone destination timezone in which given date will be formatted
     * @return date string corresponding to given pattern and timezone
     */
    public static String format(int timestamp, String format, TimeZone toTimeZone) {
        // The time zone of this calendar does not affect the instant; the output zone comes only
        // from toTimeZone.
        Calendar calendar = Calendar.getInstance(DEFAULT_TIME_ZONE);
        // We need that long value to not rollover in some cases
        long millis = ((long) timestamp) * 1000L;
        calendar.setTimeInMillis(millis);
        return format(calendar, format, toTimeZone);
    }

    /**
     * Format timestamp into date string corresponding to given pattern and timezone provided.
     * NOTE: CALENDAR USED HERE MUST MAINTAIN THE ASSUMPTIONS ADDED IN CLASS HEADER
     *
     * @param calendar {@link Calendar} object to be formatted, please notice that we assume here that timezone of the provided {@link Calendar} is always DEFAULT_TIME_ZONE as events dates comes always in this timezone regardless of user timezone
     * @param format   e.g. 'dd MMM'
     * @return date string corresponding to given pattern in DEFAULT_TIME_ZONE
     */
    public static String format(Calendar calendar, String format) {
        return format(calendar, format, DEFAULT_TIME_ZONE);
    }

    /**
     * Format timestamp into date string corresponding to given pattern and timezone provided.
     * NOTE: CALENDAR USED HERE MUST MAINTAIN THE ASSUMPTIONS ADDED IN CLASS HEADER
     *
     * @param calendar   {@link Calendar} object to be formatted, please notice that we assume here that timezone of the provided {@link Calendar} is always DEFAULT_TIME_ZONE as events dates comes always in this timezone regardless of user timezone
     * @param format     e.g. 'dd MMM'
     * @param toTimeZone destination timezone in which given date will be formatted
     * @return date string corresponding to given pattern in given timezone, e.g. 24 Nov
     */
    public static String format(Calendar calendar, String format, TimeZone toTimeZone) {
        // Month and day names follow the device locale, not the time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        dateFormat.setTimeZone(toTimeZone);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Parse dateString into  {@link Date} and then format it to match new format.
     *
     * @param dateString string to be formatted
     * @param sourceFormat
     * @param destFormat
     * @return date string corresponding to given destFormat, or the given dateString if it cannot be parsed
     */
    public static String format(String dateString, String sourceFormat, String destFormat) {
        // Parsing is done in DEFAULT_TIME_ZONE but output is in the device zone, so the shown time
        // can shift.
        return format(dateString, sourceFormat, destFormat, TimeZone.getDefault());
    }

    /**
     * Parse dateString into  {@link Date} and then format it to match new format.
     *
     * @param dateString string to be formatted
     * @param sourceFormat
     * @param destFormat
     * @return date string corresponding to given destFormat, or the given dateString if it cannot be parsed
     */
    public static String format(String dateString, String sourceFormat, String destFormat, TimeZone toTimeZone) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sourceFormat, Locale.getDefault());
            TimeZone fromTimeZone = DEFAULT_TIME_ZONE;
            simpleDateFormat.setTimeZone(fromTimeZone);
            Date date = simpleDateFormat.parse(dateString);
            simpleDateFormat = new SimpleDateFormat(destFormat, Locale.getDefault());
            simpleDateFormat.setTimeZone(toTimeZone);

            // Custom short month names apply only to the output pattern, for example "MMM d" gives
            // "Sept. 5".
            String[] months = {"Jan.", "Feb.", "Mar.", "Apr.", "May", "June", "July", "Aug.", "Sept.", "Oct.", "Nov.", "Dec."};
            DateFormatSymbols formatSymbols = new DateFormatSymbols();
            formatSymbols.setShortMonths(months);

            simpleDateFormat.setDateFormatSymbols(formatSymbols);

            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the input is returned unchanged, so callers cannot tell success from
        // failure by the return value.
        return dateString;
    }

    /**
     * @param date
     * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this date or {@code 0} if date cannot be parsed
     */
    public static long toTimestamp(String date) {
        // The default date instance uses the device locale's medium style, so the expected input
        // text depends on the locale.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        simpleDateFormat.setTimeZone(DEFAULT_TIME_ZONE);
        try {
            return simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Convert date string to {@link Calendar} object to be used in calculations, BUT WHEN GOING BACK TO STRING ENSURE TO USE ORIGINAL DATES, AS NOT USED TIME MIGHT BE CHANGED (e.g. USING THIS METHOD WITHOUT SPECIFYING A FORMAT BEFORE CONVERTING BACK TO STRING WHICH WILL MAKE DATE EXTEND TIME WITH USER CURRENT DATE )
     *
     * @param date
     * @return
     */
    public static Calendar toCalendar(String date, String dateFormat) {
        return toCalendar(date, dateFormat, null);
    }

    /**
     * Convert date string to {@link Calendar} object to be used in calculations, BUT WHEN GOING BACK TO STRING ENSURE TO USE ORIGINAL DATES, AS NOT USED TIME MIGHT BE CHANGED (e.g. USING THIS METHOD WITHOUT SPECIFYING A FORMAT BEFORE CONVERTING BACK TO STRING WHICH WILL MAKE DATE EXTEND TIME WITH USER CURRENT DATE )
     *
     * @param date       string that should contain at least all info provided in {@code dateFormat}
     * @param dateFormat that will be used to parse given {@code date}
     * @param toTimeZone that will be used to return resulting {@link Calendar}
     * @return {@link Calendar} object at given timezone. If {@code toTimeZone} is null, it will be set to {@link #DEFAULT_TIME_ZONE}.
     * Returns null if date could not be parsed according to dateFormat
     */
    @Nullable
    public static Calendar toCalendar(String date, String dateFormat, TimeZone toTimeZone) {
        TimeZone fromTimeZone = DEFAULT_TIME_ZONE;
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        dateFormatter.setTimeZone(fromTimeZone);
        try {
            // A ParseException is thrown only when the start of the text fails to parse; trailing
            // text is ignored.
            Date dateObj = dateFormatter.parse(date);
            Calendar calendar = Calendar.getInstance(fromTimeZone);
            calendar.setTime(dateObj);
            if (toTimeZone != null) {
                Calendar convertedCalendar = Calendar.getInstance(toTimeZone);
                // Only the displayed zone changes here; the instant in milliseconds stays the
                // same.
                convertedCalendar.setTimeInMillis(calendar.getTimeInMillis());
                calendar = convertedCalendar;
            }
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares dates without time in User local timezone.
     * NOTE: CALENDAR USED HERE MUST MAINTAIN THE ASSUMPTIONS ADDED IN CLASS HEADER
     *
     * @param dateToBeChecked
     * @return true if given {@code dateToBeChecked} is exactly today in user local timezone, false otherwise.
     */
    public static boolean isToday(Calendar dateToBeChecked) {
        Calendar fromTimeZone = Calendar.getInstance(dateToBeChecked.getTimeZone());
        // Move the given date into user local timezone before comparing
        fromTimeZone.setTimeInMillis(dateToBeChecked.getTimeInMillis());
        // Changing the zone after the time is set keeps the instant and recomputes the fields in
        // the device zone.
        fromTimeZone.setTimeZone(TimeZone.getDefault());
        Calendar userCalendar = Calendar.getInstance(TimeZone.getDefault());
        // Comparing year together with day of year makes the same date in different years fail the
        // check.
        return fromTimeZone.get(Calendar.YEAR) == userCalendar.get(Calendar.YEAR)
                && fromTimeZone.get(Calendar.DAY_OF_YEAR) == userCalendar.get(Calendar.DAY_OF_YEAR);
    }


}
