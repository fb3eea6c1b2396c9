/*
 * Animates a TextView between collapsed and full height, and opens material date and time pickers
 * that hand back a chosen moment. Each picker copies the given instant into a calendar in the
 * device zone, so the dialog shows local fields. Its callback applies the user's choice to those
 * fields and passes the same instant to OnTimeListener in a calendar set to UTC.
 */
package sa.zalravex.inroster.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A utility for UI related stuff
 */
public class UiUtils {

    private static final String TAG = "UiUtils";

    private UiUtils() {
    }

    /**
     * Animate {@link TextView} between its collapsed line count and its full line count
     */
    public static void textViewExpansion(TextView contentView, int collapsedTextLines) {

        // Toggles: at the collapsed count it animates to the full line count, otherwise it goes
        // back; with 3 collapsed lines and 10 lines of text, maxLines goes from 3 to 10, then from
        // 10 to 3 on the next call.
        ObjectAnimator animation = ObjectAnimator.ofInt(contentView, "maxLines",
                contentView.getMaxLines() == collapsedTextLines ? contentView.getLineCount() : collapsedTextLines);
        animation.setDuration(200).start();

    }

    public static interface OnTimeListener {
        public void onTime(Calendar calendar);
    }

    public static void selectDate(Activity activity, Calendar calendar, final OnTimeListener callback) {
        // The earliest selectable day defaults to the current moment in the device zone.
        selectDate(activity, calendar, Calendar.getInstance(TimeZone.getDefault()), callback);
    }

    public static void selectDate(Activity activity, Calendar calendar, final Calendar fromDate, final OnTimeListener callback) {
        // The captured calendar keeps the instant but reads its fields in the device zone, so an
        // instant at 23:00 UTC shows as the next day in a zone two hours ahead.
        final Calendar fromTimeZone = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fromTimeZone.setTimeInMillis(calendar.getTimeInMillis());
        fromTimeZone.setTimeZone(TimeZone.getDefault());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            fromTimeZone.set(Calendar.YEAR, year);
            fromTimeZone.set(Calendar.MONTH, monthOfYear);
            fromTimeZone.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Only the day changes and the local time of day is kept; switching the zone to UTC
            // keeps the instant, so the listener reads its fields in UTC.
            Calendar toTimeZone = Calendar.getInstance(TimeZone.getDefault());
            toTimeZone.setTimeInMillis(fromTimeZone.getTimeInMillis());
            toTimeZone.setTimeZone(TimeZone.getTimeZone("UTC"));
            callback.onTime(toTimeZone);
        }, fromTimeZone.get(Calendar.YEAR), fromTimeZone.get(Calendar.MONTH), fromTimeZone.get(Calendar.DAY_OF_MONTH));
        if (fromDate != null) {
            // This changes the zone of the caller's own fromDate object.
            fromDate.setTimeZone(fromTimeZone.getTimeZone());
            datePickerDialog.setMinDate(fromDate);
        }
        datePickerDialog.show(activity.getFragmentManager(), "DatePickerDialog");
    }

    public static void selectTime(Activity activity, Calendar calendar, final OnTimeListener callback) {
        selectTime(activity, calendar, null, callback);
    }

    public static void selectTime(Activity activity, Calendar calendar, final Integer timeInterval, final OnTimeListener callback) {
        final Calendar fromTimeZone = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fromTimeZone.setTimeInMillis(calendar.getTimeInMillis());
        fromTimeZone.setTimeZone(TimeZone.getDefault());

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {
            fromTimeZone.set(Calendar.HOUR_OF_DAY, hourOfDay);
            fromTimeZone.set(Calendar.MINUTE, minute);
            Calendar toTimeZone = Calendar.getInstance(TimeZone.getDefault());
            toTimeZone.setTimeInMillis(fromTimeZone.getTimeInMillis());
            toTimeZone.setTimeZone(TimeZone.getTimeZone("UTC"));
            callback.onTime(toTimeZone);
        }, fromTimeZone.get(Calendar.HOUR_OF_DAY), fromTimeZone.get(Calendar.MINUTE), true);
        if (timeInterval != null) {
            // Sets an hour step of 1 and a minute step of timeInterval, so 15 offers minutes 0,
            // 15, 30 and 45.
            timePickerDialog.setTimeInterval(1, timeInterval);
        }
        timePickerDialog.show(activity.getFragmentManager(), "TimePickerDialog");
    }
}
