/*
 * Plain stand-in for the AMap 3D map SDK's marker Animation (see com.amap.api.maps.AMap).
 */
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public class Animation {

    public void setDuration(long duration) {
    }

    public void setInterpolator(Interpolator interpolator) {
    }
}
