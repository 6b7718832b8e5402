// Stand-in for Google Mobile Ads (not the real SDK: the served versions lack these APIs).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
