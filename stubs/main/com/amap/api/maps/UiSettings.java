/*
 * Plain stand-in for the AMap 3D map SDK's UiSettings (see AMap): the stand-in has no controls or
 * gestures, so the settings are only taken.
 */
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
