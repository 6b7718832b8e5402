// Stand-in for Google Mobile Ads (not the real SDK: the served versions lack these APIs).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
