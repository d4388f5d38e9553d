/*
 * Plain stand-in for the AMap 3D map SDK's Marker (see com.amap.api.maps.AMap): a marker on the
 * map; the stand-in shows it at once, so its animation is only taken.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public void setAnimation(Animation animation) {
    }

    public boolean startAnimation() {
        return true;
    }
}
