/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline settings store.
 */
package b.a.a.d;

import android.content.Context;

public class b_2 {
    public static void b(Context context, String value) {
    }
}
