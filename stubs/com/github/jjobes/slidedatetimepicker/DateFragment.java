// Stand-in for SlideDateTimePicker's DateFragment: only its DateChangedListener interface is used.
package com.github.jjobes.slidedatetimepicker;

public final class DateFragment {

    public interface DateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    private DateFragment() {
    }
}
