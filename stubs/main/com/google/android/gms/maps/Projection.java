/*
 * Plain stand-in for Google Maps' Projection (see GoogleMap): map points to view pixels.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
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
