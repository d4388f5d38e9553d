/*
 * Plain stand-in for Google Maps' CameraUpdate (see GoogleMap): a camera move.
 */
package com.google.android.gms.maps;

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
