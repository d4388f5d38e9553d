/*
 * Plain stand-in for the AMap 3D map SDK's TextureMapView (see AMap): the same map view.
 */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
