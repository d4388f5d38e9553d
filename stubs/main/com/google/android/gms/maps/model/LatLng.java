/*
 * Plain stand-in for Google Maps' LatLng (see com.google.android.gms.maps.GoogleMap): a point in
 * degrees.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
