// Stand-in for the AdMob ad request (ad networks are not rebuilt here).
package com.google.android.gms.ads;

public final class AdRequest {
    /**
     * No setters here, unlike the library's builder.
     */
    public static final class Builder {
        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
