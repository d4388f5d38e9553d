/*
 * Plain stand-in for the AMap 3D map SDK's BitmapDescriptor (see com.amap.api.maps.AMap): a
 * marker icon, a bitmap or a drawable resource that the map decodes when it draws.
 */
package com.amap.api.maps.model;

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
