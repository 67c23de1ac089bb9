// Stand-in for the AdMob ad listener base class (ad networks are not rebuilt here).
package com.google.android.gms.ads;

/**
 * Lacks the library's other callbacks, such as onAdLoaded.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
