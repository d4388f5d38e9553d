/*
 * Connects offline location options to the o2 service. Setup runs only when the options' a field
 * is 4, their j flag is set and the params' g() is true. It then pushes settings into the static
 * helpers b.a.a.d.a_2 and b_2, builds an n2 holding two callback objects, and hands it to
 * o2.a(context, config). Both callback objects read their values from offlineOptions.n and fall
 * back to fixed numbers when n is null. The other static methods pass their arguments straight
 * through to o2, and the no-context overload does so only for options whose a field is 4.
 */
package com.amap.location.offline.f;

import android.content.Context;

import b.a.b.n2;
import b.a.b.o2;
import b.a.b.s2;
import b.a.b.t2;

public class b_2 {
    public static void a(int i) {
        o2.a(i);
    }

    /**
     * Both arguments are dereferenced at once, so neither may be null. When any of the three
     * conditions fails, nothing is configured and o2 is never called.
     */
    public static void a(final Context context, final com.amap.location.offline.b_2 offlineOptions, final com.amap.location.offline.a_2 offlineParams) {
        if (offlineOptions.a == 4 && offlineOptions.j && offlineParams.g()) {
            // These static settings are applied before o2.a(context, serviceConfig) at the end, so
            // they are already in place when o2 receives the config.
            b.a.a.d.a_2.a((byte) 4);
            b.a.a.d.a_2.d(offlineOptions.c);
            b.a.a.d.a_2.c(offlineOptions.b);
            b.a.a.d.b_2.b(context, offlineOptions.d);
            b.a.a.d.a_2.b(offlineOptions.i);
            b.a.a.d.a_2.a(offlineOptions.h);
            n2 serviceConfig = new n2();
            serviceConfig.f = offlineOptions.m;
            // Each getter reads offlineOptions.n when it is called, not at setup, because only the
            // options reference is captured. A later change to n is therefore seen by the service.
            serviceConfig.b = new t2() {
                @Override
                public final void b() {
                }

                @Override
                public final int a() {
                    return 10;
                }

                @Override
                public final int h() {
                    return 10000;
                }

                @Override
                public final boolean c(int i) {
                    boolean z = false;
                    // Case by case: 1 always gives true, 0 gives n.h (false when n is null), and
                    // any other value gives false.
                    if (i == 1) {
                        return true;
                    }
                    if (i == 0) {
                        a_2 extraParams = offlineOptions.n;
                        if (extraParams != null) {
                            z = extraParams.h;
                        }
                    }
                    return z;
                }

                @Override
                public final long c() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.a;
                    }
                    // When n is null the defaults are c() 100, a(int) 1000, b(int) 5000, e()
                    // 300000, f() 60000, g() 100000 and d() 864000000.
                    return 100;
                }

                @Override
                public final long a(int i) {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.f;
                    }
                    return 1000;
                }

                @Override
                public final long b(int i) {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.g;
                    }
                    return 5000;
                }

                @Override
                public final long e() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.e;
                    }
                    return 300000;
                }

                @Override
                public final long f() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.d;
                    }
                    return 60000;
                }

                @Override
                public final long g() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.b;
                    }
                    return 100000;
                }

                @Override
                public final long d() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.c;
                    }
                    return 864000000;
                }
            };
            // Holds the same logic and defaults as the t2 object above, except that a() returns a
            // long 10 rather than an int. A changed default has to be edited in both objects to
            // keep them equal.
            serviceConfig.a = new s2() {
                @Override
                public final void b() {
                }

                @Override
                public final long a() {
                    return 10;
                }

                @Override
                public final int h() {
                    return 10000;
                }

                @Override
                public final boolean c(int i) {
                    boolean z = false;
                    if (i == 1) {
                        return true;
                    }
                    if (i == 0) {
                        a_2 extraParams = offlineOptions.n;
                        if (extraParams != null) {
                            z = extraParams.h;
                        }
                    }
                    return z;
                }

                @Override
                public final long c() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.a;
                    }
                    return 100;
                }

                @Override
                public final long a(int i) {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.f;
                    }
                    return 1000;
                }

                @Override
                public final long b(int i) {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.g;
                    }
                    return 5000;
                }

                @Override
                public final long e() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.e;
                    }
                    return 300000;
                }

                @Override
                public final long f() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.d;
                    }
                    return 60000;
                }

                @Override
                public final long g() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.b;
                    }
                    return 100000;
                }

                @Override
                public final long d() {
                    a_2 extraParams = offlineOptions.n;
                    if (extraParams != null) {
                        return extraParams.c;
                    }
                    return 864000000;
                }
            };
            // The config is handed over last, after both callback objects are attached.
            o2.a(context, serviceConfig);
        }
    }

    public static void a(com.amap.location.offline.b_2 offlineOptions) {
        // Null is accepted here and leads to no call. Unlike setup, this path does not check j or
        // g(), only that a is 4.
        if (offlineOptions != null && offlineOptions.a == 4) {
            o2.a();
        }
    }

    public static void a(int i, byte[] bArr) {
        o2.a(i, bArr);
    }
}
