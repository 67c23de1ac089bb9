package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.ads.ad_2;
import com.google.android.gms.internal.ads.dkw;

public final class i_2 {

    private final ad_2 a;

    /**
     * The context must be non-null; the check throws with "Context cannot be null" otherwise.
     */
    public i_2(Context context) {
        this.a = new ad_2(context);
        com.google.android.gms.common.internal.i_2.a(context, "Context cannot be null");
    }

    /**
     * The listener is always registered, and also registered as a dkw when it implements one. Null
     * clears both registrations.
     */
    public final void a(b_2 adListener) {
        this.a.a(adListener);
        if (adListener != null && (adListener instanceof dkw)) {
            this.a.a((dkw) adListener);
        } else if (adListener == null) {
            this.a.a((dkw) null);
        }
    }

    public final void a(d_2 adRequest) {
        this.a.a(adRequest.a());
    }


    public final void a(ev.a_2 adMetadataListener) {
        this.a.a(adMetadataListener);
    }


    public final void a(ev.c_2 appEventListener) {
        this.a.a(appEventListener);
    }


    public final void a(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final void a(boolean flag) {
        this.a.a(flag);
    }


    public final boolean a() {
        return this.a.a();
    }


    public final void b() {
        this.a.c();
    }

    public final void b(boolean flag) {
        this.a.b(flag);
    }


    public final Bundle c() {
        return this.a.b();
    }
}
