/*
 * Plain stand-in for the AMap 3D map SDK's MyLocationStyle (see com.amap.api.maps.AMap): the
 * stand-in draws no my-location dot, so the style is only taken.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public int describeContents() {
        return 0;
    }
}
