/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline parameters.
 */
package com.amap.location.offline;

public class a_2 {
    public boolean g() {
        return false;
    }
}
