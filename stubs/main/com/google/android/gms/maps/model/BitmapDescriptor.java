/*
 * Plain stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.GoogleMap): a
 * marker icon, a bitmap or a drawable resource that the map decodes when it draws.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
