/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline options.
 */
package com.amap.location.offline;

public class b_2 {
    /** The mode; 4 starts the offline service. */
    public int a;
    public boolean j;
    public String b, c, d, i, h, m;
    public com.amap.location.offline.f.a_2 n;
}
