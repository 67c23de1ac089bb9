// Stand-in for the AdMob ad request (ad networks are not rebuilt here).
package com.google.android.gms.ads;

public final class d_2 {
    public final d_2 a() {
        return this;
    }

    public static final class a_2 {
        public final d_2 a() {
            return new d_2();
        }
    }
}
