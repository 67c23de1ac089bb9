/*
 * Wraps an InternalInterstitialAd and forwards every call to it unchanged, keeping no state of its
 * own besides that delegate. Only setAdListener adds logic: it decides whether the same listener
 * also serves as the click listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.AdClickListener;
import com.google.android.gms.internal.ads.InternalInterstitialAd;

public final class InterstitialAd {

    /**
     * The single delegate, created in the constructor and never replaced; every public method
     * reads or writes its state.
     */
    private final InternalInterstitialAd internalAd;

    /**
     * The context must be non-null; the check throws with "Context cannot be null" otherwise.
     */
    public InterstitialAd(Context context) {
        this.internalAd = new InternalInterstitialAd(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    /**
     * The listener is always registered, and also registered as an AdClickListener when it
     * implements one. Null clears both registrations.
     */
    public final void setAdListener(AdListener adListener) {
        this.internalAd.setAdListener(adListener);
        // A non-null listener that does not implement AdClickListener leaves the click
        // registration as it was, so a click listener set earlier stays in place.
        if (adListener != null && (adListener instanceof AdClickListener)) {
            this.internalAd.setAdClickListener((AdClickListener) adListener);
        } else if (adListener == null) {
            this.internalAd.setAdClickListener(null);
        }
    }

    public final void loadAd(AdRequest adRequest) {
        // The request goes to the delegate as given; isLoaded and show also ask the delegate, so
        // the loaded state lives there.
        this.internalAd.loadAd(adRequest);
    }


    public final void setAdMetadataListener(AdMetadataListener adMetadataListener) {
        this.internalAd.setAdMetadataListener(adMetadataListener);
    }


    public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.internalAd.setRewardedVideoAdListener(rewardedVideoAdListener);
    }


    public final void setAdUnitId(String adUnitId) {
        this.internalAd.setAdUnitId(adUnitId);
    }

    public final void a(boolean flag) {
        this.internalAd.a(flag);
    }


    public final boolean isLoaded() {
        return this.internalAd.isLoaded();
    }


    public final void show() {
        this.internalAd.show();
    }

    public final void b(boolean flag) {
        this.internalAd.b(flag);
    }


    public final Bundle getAdMetadata() {
        return this.internalAd.getAdMetadata();
    }
}
