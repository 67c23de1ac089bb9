// Stand-in for the AdMob ad metadata listener type (ad networks are not rebuilt here).
package com.google.android.gms.ads.reward;

/**
 * An empty interface here; the library's is an abstract class.
 */
public interface AdMetadataListener {
}
