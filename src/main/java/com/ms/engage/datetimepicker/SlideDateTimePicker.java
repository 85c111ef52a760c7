/*
 * Builds a date or date-and-time dialog from options gathered in Builder and hands the picked
 * value to a SlideDateTimeListener. The private constructor copies the Builder's fields once into
 * final fields. show() then attaches this picker to a new PickerDialogFragment. onCreateDialog
 * reads those fields to assemble a DatePicker, an optional TimePicker and the buttons. The OK
 * handler rebuilds a Calendar from the widgets, passes it through clamp and only then notifies the
 * listener.
 */
package com.ms.engage.datetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for picking a date, or a date and a time, set up through its Builder:
 * <pre>
 * new SlideDateTimePicker.Builder(fragmentManager).setListener(listener).setInitialDate(date)
 *         .setShowDateOnly(true).build().show();
 * </pre>
 * The value handed to the listener stays within the min and max dates.
 */
public class SlideDateTimePicker {

    public static final String TAG = "SlideDateTimePicker";

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    /**
     * Milliseconds since the epoch; any value of 0 or below means no minimum, because every check
     * tests minDate > 0.
     */
    private final long minDate;
    /**
     * Null means no latest date; clamp and the DatePicker both skip the bound then.
     */
    private final Date maxDate;
    private final boolean showClear;
    private final boolean showDateOnly;
    private final boolean showToast;
    private final boolean is24HourTime;
    private final boolean landOnTime;
    private final boolean hideYear;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        // A missing initial date becomes the moment build() runs, not the moment the dialog is
        // shown.
        initialDate = builder.initialDate != null ? builder.initialDate : new Date();
        minDate = builder.minDate;
        maxDate = builder.maxDate;
        showClear = builder.showClear;
        showDateOnly = builder.showDateOnly;
        showToast = builder.showToast;
        is24HourTime = builder.is24HourTime;
        landOnTime = builder.landOnTime;
        hideYear = builder.hideYear;
    }

    public void show() {
        PickerDialogFragment fragment = new PickerDialogFragment();
        // The picker must be set before show(), since onCreateDialog reads every option from it.
        fragment.picker = this;
        fragment.show(fragmentManager, TAG);
    }

    /**
     * The dialog: a date picker and, unless only the date is wanted, a time picker (first when the
     * picker should land on the time).
     */
    public static class PickerDialogFragment extends DialogFragment {

        /**
         * Plain field set only by show() and not written to the saved state, so a fragment the
         * system recreates has it null.
         */
        SlideDateTimePicker picker;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (picker == null) {
                // recreated by the system without its picker: nothing to show
                setShowsDialog(false);
                dismissAllowingStateLoss();
                // The method is @NonNull, so the base dialog is returned even though this fragment
                // no longer shows a dialog.
                return super.onCreateDialog(savedInstanceState);
            }
            final Context context = requireContext();
            final Calendar calendar = Calendar.getInstance();
            // One Calendar seeds both widgets: year, month and day for the date picker, hour and
            // minute for the time picker.
            calendar.setTime(picker.initialDate);

            // the year can only be hidden from the spinner form of the picker
            final DatePicker datePicker = picker.hideYear
                    ? new DatePicker(context, null, 0, android.R.style.Widget_DatePicker)
                    : new DatePicker(context);
            if (picker.hideYear) {
                // Looks up the framework's own "year" view id by name; if that lookup finds no
                // view, the year simply stays visible.
                View yearView = datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (yearView != null)
                    yearView.setVisibility(View.GONE);
            }
            // No change listener is given because the values are read only when OK is pressed.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            if (picker.minDate > 0)
                datePicker.setMinDate(picker.minDate);
            if (picker.maxDate != null)
                datePicker.setMaxDate(picker.maxDate.getTime());

            // The time picker is created even in date-only mode but is then left out of the layout
            // and never read.
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(picker.is24HourTime);
            // setCurrentHour takes 0 to 23 whatever the 12- or 24-hour display.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // landOnTime only decides order; with showDateOnly set it has no effect.
            if (picker.showDateOnly) {
                layout.addView(datePicker);
            } else if (picker.landOnTime) {
                layout.addView(timePicker);
                layout.addView(datePicker);
            } else {
                layout.addView(datePicker);
                layout.addView(timePicker);
            }
            // The ScrollView keeps both stacked pickers reachable on short screens.
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(layout);

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Calendar picked = Calendar.getInstance();
                        // clear() zeroes the seconds and milliseconds that set() does not touch,
                        // so a date-only pick lands at 00:00:00.000 local time.
                        picked.clear();
                        if (picker.showDateOnly) {
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        } else {
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        }
                        // For example, if minDate is noon of some day and the user picks 9 o'clock
                        // that same day, clamp returns noon, and the listener and toast both see
                        // noon.
                        Date date = picker.clamp(picked.getTime());
                        // The toast shows the clamped value in the default locale's date-time
                        // format.
                        if (picker.showToast)
                            Toast.makeText(context, DateFormat.getDateTimeInstance().format(date), Toast.LENGTH_SHORT).show();
                        if (picker.listener != null)
                            picker.listener.onDateTimeSet(date);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (picker.listener != null)
                            picker.listener.onDateTimeCancel();
                    });
            // The neutral button exists only here, so onDateTimeClear can fire only when showClear
            // was set.
            if (picker.showClear) {
                builder.setNeutralButton(R.string.str_clear, (dialog, which) -> {
                    if (picker.listener != null)
                        picker.listener.onDateTimeClear();
                });
            }
            return builder.create();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            // Back press or a touch outside cancels the dialog, while the Cancel button only
            // dismisses it. Each path therefore reports onDateTimeCancel once.
            super.onCancel(dialog);
            // picker is null on a recreated fragment, which dismissed itself in onCreateDialog.
            if (picker != null && picker.listener != null)
                picker.listener.onDateTimeCancel();
        }
    }

    /**
     * Keeps a picked value within the min and max dates (a time picked on the first day can fall
     * before the min date).
     */
    Date clamp(Date date) {
        // The minimum is checked first; a value equal to minDate or maxDate passes unchanged.
        if (minDate > 0 && date.getTime() < minDate)
            return new Date(minDate);
        if (maxDate != null && date.after(maxDate))
            return maxDate;
        return date;
    }

    /**
     * Defaults are: no listener, now as the initial date, no min or max, toast on, and every other
     * flag off.
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private long minDate;
        private Date maxDate;
        private boolean showClear;
        private boolean showDateOnly;
        private boolean showToast = true;
        private boolean is24HourTime;
        private boolean landOnTime;
        private boolean hideYear;

        /**
         * The FragmentManager is the only required argument; show() uses it to add the dialog
         * fragment.
         */
        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /**
         * Earliest date in milliseconds; 0 for none.
         */
        public Builder setMinDate(long minDate) {
            // A negative value also disables the minimum, since only values above 0 are applied.
            this.minDate = minDate;
            return this;
        }

        /**
         * Latest date; null for none.
         */
        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setShowClear(boolean showClear) {
            this.showClear = showClear;
            return this;
        }

        public Builder setShowDateOnly(boolean showDateOnly) {
            this.showDateOnly = showDateOnly;
            return this;
        }

        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setLandOnTime(boolean landOnTime) {
            this.landOnTime = landOnTime;
            return this;
        }

        /**
         * Shows only the day and month (for dates such as birthdays kept without a year).
         */
        public Builder hideYear(boolean hideYear) {
            // Setting this switches the DatePicker to its spinner style, the only form whose year
            // view is hidden here.
            this.hideYear = hideYear;
            return this;
        }

        /**
         * Each call snapshots the current settings, so later setter calls do not affect an already
         * built picker.
         */
        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }
}
