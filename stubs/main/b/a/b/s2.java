/*
 * Plain stand-in for the AMap offline-location internals that com/amap/location/offline/f/b_2.java
 * (a decompiled part of that SDK, which nothing in the app calls) names: the offline collection policy.
 */
package b.a.b;

public interface s2 {
    void b();

    long a();

    int h();

    boolean c(int type);

    long c();

    long a(int type);

    long b(int type);

    long e();

    long f();

    long g();

    long d();
}
