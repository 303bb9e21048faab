// Stand-in for SlideDateTimePicker's TimeFragment: only its TimeChangedListener interface is used.
package com.github.jjobes.slidedatetimepicker;

public final class TimeFragment {

    public interface TimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    private TimeFragment() {
    }
}
