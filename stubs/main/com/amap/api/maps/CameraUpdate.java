/*
 * Plain stand-in for the AMap 3D map SDK's CameraUpdate (see AMap): a camera move.
 */
package com.amap.api.maps;

import com.welravex.stubs.map.MapSurface;

public class CameraUpdate {

    interface Move {
        void apply(MapSurface surface);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    void apply(MapSurface surface) {
        move.apply(surface);
    }
}
