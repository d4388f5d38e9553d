package com.welravex.app.util;

import android.content.Context;

/**
 * Moves AMap points onto Google Maps. AMap gives points in China in the GCJ-02 system, which is
 * shifted by up to a few hundred metres from the WGS-84 that Google Maps draws; points outside
 * China are the same in both and pass unchanged.
 */
public class LatLngConverter {

    /** Semi-major axis and eccentricity squared of the Krasovsky 1940 ellipsoid GCJ-02 uses. */
    private static final double AXIS = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static com.google.android.gms.maps.model.LatLng toGoogleLatLng(Context context, com.amap.api.maps.model.LatLng latLng) {
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        if (outOfChina(lat, lng)) {
            return new com.google.android.gms.maps.model.LatLng(lat, lng);
        }
        // the GCJ-02 shift at a point is close to the shift at the shifted point, so subtracting
        // it once lands within a few metres of the original WGS-84 point
        double[] shift = shift(lat, lng);
        return new com.google.android.gms.maps.model.LatLng(lat - shift[0], lng - shift[1]);
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** The GCJ-02 offset {dLat, dLng} in degrees at a WGS-84 point. */
    private static double[] shift(double lat, double lng) {
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLng += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLng += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLng += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }
}
