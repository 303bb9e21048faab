// Stand-in for SlideDateTimePicker: picks a date, then a time, with Android's DatePickerDialog and TimePickerDialog.
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    public static final int HOLO_LIGHT = 2;

    private static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private boolean is24HourTime;

    private SlideDateTimePicker(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** The date dialog is shown in a DialogFragment of the given manager, whose activity hosts both dialogs. */
    public void show() {
        if (listener == null)
            throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
        PickerDialogFragment fragment = new PickerDialogFragment();
        fragment.picker = this;
        fragment.show(fragmentManager, TAG);
    }

    public static class PickerDialogFragment extends DialogFragment {

        SlideDateTimePicker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored after the activity was recreated: the listener is gone, so it just closes.
            if (picker == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = requireActivity();
            final SlideDateTimeListener listener = picker.listener;
            final boolean is24HourTime = picker.is24HourTime;
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate == null ? new Date() : picker.initialDate);

            // Where the library shows one dialog with date and time tabs, this opens the platform
            // date dialog, and only after a date is set does it open a separate TimePickerDialog.
            // That second dialog belongs to no fragment, so it is not restored when the activity
            // is recreated.
            return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    calendar.set(year, month, dayOfMonth);
                    TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            listener.onDateTimeSet(calendar.getTime());
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourTime);
                    timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onDateTimeCancel();
                        }
                    });
                    timeDialog.show();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (picker != null)
                picker.listener.onDateTimeCancel();
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private boolean is24HourTime;

        public Builder(FragmentManager fm) {
            fragmentManager = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        /** HOLO_LIGHT; Android's dialogs follow the app's theme instead. */
        public Builder setTheme(int theme) {
            return this;
        }

        /** The picker's tab indicator colour; Android's dialogs have no such indicator. */
        public Builder setIndicatorColor(int indicatorColor) {
            return this;
        }

        public SlideDateTimePicker build() {
            SlideDateTimePicker picker = new SlideDateTimePicker(fragmentManager);
            picker.listener = listener;
            picker.initialDate = initialDate;
            picker.is24HourTime = is24HourTime;
            return picker;
        }
    }
}
