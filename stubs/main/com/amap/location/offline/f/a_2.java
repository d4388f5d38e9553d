/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the extra offline parameters.
 */
package com.amap.location.offline.f;

public class a_2 {
    public boolean h;
    public long a, b, c, d, e, f, g;
}
