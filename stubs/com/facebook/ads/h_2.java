// Stand-in for the Facebook Audience Network interstitial ad (ad networks are not rebuilt here):
// it never fills, so every load ends in the listener's error callback.
package com.facebook.ads;

import android.content.Context;

public class h_2 implements a_2 {
    private k_2 listener;

    public h_2(Context context, String placementId) {
    }

    public void a(k_2 listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new c_2(1001, "No fill"));
        }
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
