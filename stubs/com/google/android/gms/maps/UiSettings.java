// Stand-in for Google Maps' UiSettings: takes the gesture and toolbar switches; there is nothing to draw them on.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
