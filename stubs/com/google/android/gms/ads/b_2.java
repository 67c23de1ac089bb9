// Stand-in for the AdMob ad listener base class (ad networks are not rebuilt here).
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }

    /** The ad failed to load with this error code. */
    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
