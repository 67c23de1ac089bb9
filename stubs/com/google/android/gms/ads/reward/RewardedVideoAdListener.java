// Stand-in for the AdMob rewarded video listener type (ad networks are not rebuilt here).
package com.google.android.gms.ads.reward;

/**
 * Declares none of the library's callbacks, such as onRewarded.
 */
public interface RewardedVideoAdListener {
}
