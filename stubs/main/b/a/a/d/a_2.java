/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline settings.
 */
package b.a.a.d;

public class a_2 {
    public static void a(byte mode) {
    }

    public static void a(String value) {
    }

    public static void b(String value) {
    }

    public static void c(String value) {
    }

    public static void d(String value) {
    }
}
