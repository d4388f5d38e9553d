/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline service configuration.
 */
package b.a.b;

public class n2 {
    public String f;
    public t2 b;
    public s2 a;
}
