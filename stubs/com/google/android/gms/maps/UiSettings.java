// Stand-in for the map library's UiSettings (play-services-maps is not served): which gestures the map takes.
package com.google.android.gms.maps;

/** The plain map has no gestures of its own (see GoogleMap's perform methods), so these change nothing. */
public final class UiSettings {
    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
