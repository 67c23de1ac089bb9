// Stand-in for the AdMob internal interstitial ad (ad networks are not rebuilt here): it never
// fills, so every load reports "no fill" to the listener.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class InternalInterstitialAd {
    /**
     * Same value as the library's AdRequest.ERROR_CODE_NO_FILL.
     */
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;

    public InternalInterstitialAd(Context context) {
    }

    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public final void setAdClickListener(AdClickListener clickListener) {
    }

    /**
     * Reports failure at once on the caller's thread, whereas the library loads asynchronously and
     * can fill.
     */
    public final void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public final void setAdMetadataListener(AdMetadataListener metadataListener) {
    }

    public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void a(boolean flag) {
    }

    public final boolean isLoaded() {
        return false;
    }

    public final void b(boolean flag) {
    }

    public final Bundle getAdMetadata() {
        return new Bundle();
    }

    public final void show() {
    }
}
