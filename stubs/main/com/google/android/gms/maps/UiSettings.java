/*
 * Plain stand-in for Google Maps' UiSettings (see GoogleMap): the stand-in has no gestures, so the
 * setting is only taken.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
