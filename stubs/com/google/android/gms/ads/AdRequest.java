// Stand-in for Google Mobile Ads (not the real SDK: the served versions lack these APIs).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
