// Stand-in for the AdMob internal interstitial ad (ad networks are not rebuilt here): it never
// fills, so every load reports "no fill" to the listener.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

public final class ad_2 {
    private static final int ERROR_CODE_NO_FILL = 3;
    private b_2 listener;

    public ad_2(Context context) {
    }

    public final void a(b_2 listener) {
        this.listener = listener;
    }

    public final void a(dkw clickListener) {
    }

    public final void a(d_2 request) {
        if (listener != null) {
            listener.a(ERROR_CODE_NO_FILL);
        }
    }

    public final void a(ev.a_2 metadataListener) {
    }

    public final void a(ev.c_2 appEventListener) {
    }

    public final void a(String adUnitId) {
    }

    public final void a(boolean flag) {
    }

    public final boolean a() {
        return false;
    }

    public final void b(boolean flag) {
    }

    public final Bundle b() {
        return new Bundle();
    }

    public final void c() {
    }
}
