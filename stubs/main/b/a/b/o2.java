/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline service.
 */
package b.a.b;

import android.content.Context;

public class o2 {
    public static void a(int value) {
    }

    public static void a(Context context, n2 config) {
    }

    public static void a() {
    }

    public static void a(int type, byte[] data) {
    }
}
