/*
 * Measures the time from a past date to now and turns it into a localized "time ago" label or a
 * status color. Both methods test units from days down to smaller units and act on the first unit
 * whose truncated count is nonzero.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import be.solrirel.villobrussels.library.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    private static final String TAG = DateUtils.class.getCanonicalName();

    /**
     * TimeUnit.convert truncates toward zero, so 90 minutes converted to HOURS gives 1, and a
     * dateAfter earlier than dateBefore gives a negative value.
     */
    public static long convertDuration(Date dateBefore, Date dateAfter, TimeUnit timeUnit) {
        long diffInMilliseconds = dateAfter.getTime() - dateBefore.getTime();
        return timeUnit.convert(diffInMilliseconds, TimeUnit.MILLISECONDS);
    }

    public static String getTimeAgo(Context context, Date dateStarted) {
        // This text stays as the result only when every unit down to milliseconds is zero.
        String ago = context.getString(R.string.error_generic);
        Date date = new Date();
        int temp;
        // Example: a start 26 hours ago gives DAYS = 1 and a one-day plural. A start 50 minutes
        // ago gives 0 days and 0 hours, so it falls through to the minutes string with 50.
        if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.DAYS)) != 0) {
            ago = context.getResources().getQuantityString(R.plurals.days_number, temp, temp);
        } else if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.HOURS)) != 0) {
            ago = context.getResources().getQuantityString(R.plurals.hours_number, temp, temp);
        } else if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.MINUTES)) != 0) {
            ago = context.getResources().getString(R.string.minutes_number, temp);
        } else if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.SECONDS)) != 0) {
            ago = context.getResources().getString(R.string.seconds_number, temp);
        } else if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.MILLISECONDS)) != 0) {
            ago = context.getResources().getString(R.string.milliseconds_number, temp);
        }
        return ago;
    }

    /**
     * Returns the theme's colorPrimary when less than ten minutes have passed, orange for 10 to 19
     * minutes, and red for 20 minutes or more or for any nonzero hour or day count.
     */
    public static int getTimeAgoColor(Context context, Date dateStarted) {
        int color;
        int backgroundStatus;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true, typedValue.data holds the resolved color value and not a resource
        // reference.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        color = typedValue.data;

        int temp;
        Date date = new Date();
        if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.DAYS)) != 0) {
            backgroundStatus = R.color.red_villo;
        } else if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.HOURS)) != 0) {
            backgroundStatus = R.color.red_villo;
        } else if ((temp = (int) DateUtils.convertDuration(dateStarted, date, TimeUnit.MINUTES)) >= 10) {
            if (temp < 20) {
                backgroundStatus = R.color.orange_villo;
            } else {
                backgroundStatus = R.color.red_villo;
            }
        } else {
            return color;
        }
        color = ContextCompat.getColor(context, backgroundStatus);
        return color;
    }
}
