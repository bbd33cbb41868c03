/*
 * Lets the user pick a time of day in a dialog and stores it as a long preference. restoreTime
 * loads the stored value into time. onBindView formats that value for the row, and
 * onBindDialogView splits it into hour and minute for the picker. A positive close turns the
 * picked hour and minute into a millisecond value, which is saved only if the change listener
 * accepts it. The static defaults give a 22:00 start and a 07:00 end.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydania.news.R;
import com.sydania.news.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A preference that allows a user to choose a time
 * using the {@link android.widget.TimePicker} widget.
 */
public final class QuietTimePreference extends DialogPreference {
    /**
     * Twelve-hour clock with an AM/PM marker in the device locale, shared by all instances.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    private TimePicker timePicker = null;

    /**
     * Millisecond value from DateUtils.timeOfDayMillis; zero until restoreTime or a confirmed
     * dialog sets it.
     */
    private long time;

    public QuietTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(R.string.frn_quiet_time_set);
        setNegativeButtonText(R.string.frn_quiet_time_cancel);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row layout has to provide both ids, since the results are used without a null check.
        TextView titleView = ((TextView) view.findViewById(R.id.pref_title));
        TextView timeView = ((TextView) view.findViewById(R.id.pref_time));
        titleView.setText(getTitle());
        timeView.setText(timeFormat.format(time));
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int hour = DateUtils.getHourOfDay(time);
        int minute = DateUtils.getMinuteOfHour(time);
        // setHour and setMinute exist only from API 23; older releases use the deprecated setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int hour, minute;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
            }
            long newMillis = DateUtils.timeOfDayMillis(hour, minute);
            // If the listener rejects the value, the stored time and the row stay as they were.
            boolean isNew = callChangeListener(newMillis);
            if (isNew) {
                time = newMillis;
                persistLong(newMillis);
                // notifyChanged rebinds the row so the new time appears.
                notifyChanged();
            }
        }
    }

    public void restoreTime(long defaultValue) {
        // Reads the saved value, or the given default when none has been saved.
        time = getPersistedLong(defaultValue);
    }

    public static long getDefaultStartMillis() {
        return DateUtils.timeOfDayMillis(22, 0);
    }

    public static long getDefaultEndMillis() {
        return DateUtils.timeOfDayMillis(7, 0);
    }
}
