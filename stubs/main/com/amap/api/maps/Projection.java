/*
 * Plain stand-in for the AMap 3D map SDK's Projection (see AMap): map points to view pixels.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.welravex.stubs.map.MapSurface;

public class Projection {

    private final MapSurface surface;

    Projection(MapSurface surface) {
        this.surface = surface;
    }

    public Point toScreenLocation(LatLng latLng) {
        return surface.toScreen(latLng.latitude, latLng.longitude);
    }
}
