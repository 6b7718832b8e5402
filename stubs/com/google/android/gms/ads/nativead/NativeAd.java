// Stand-in for Google Mobile Ads (not the real SDK: the served versions lack these APIs).
// A plain native ad: headline, body, advertiser and call to action, no icon and no media.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public final class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public NativeAd() {
    }

    public String getHeadline() {
        return "Stand-in ad";
    }

    public String getBody() {
        return "A plain ad from the Mobile Ads stand-in.";
    }

    public String getAdvertiser() {
        return "Stand-in advertiser";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    /**
     * Does nothing here; the SDK's destroy releases the ad's resources.
     */
    public void destroy() {
    }
}
