// Stand-in for the AdMob ad click listener type (ad networks are not rebuilt here).
package com.google.android.gms.internal.ads;

public interface AdClickListener {
}
