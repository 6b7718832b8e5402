// Stand-in for Google Mobile Ads (not the real SDK: the served versions lack these APIs).
// Every load succeeds on the main looper; showing the ad grants the reward, then dismisses it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    /**
     * Context, ad unit id and request are ignored here; the Mobile Ads SDK loads an ad for that
     * unit.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUserEarnedReward(new RewardItem() { });
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
