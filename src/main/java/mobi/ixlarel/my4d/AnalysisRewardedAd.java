/*
 * Gates an action behind a rewarded ad: premium users get the action at once, while others see a
 * loading dialog while the ad loads, then the ad, and earned runs when the reward is granted. The
 * generation counter ties each callback to its request, so cancelling just bumps it, and later
 * callbacks from the old request return early.
 */
package mobi.ixlarel.my4d;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

final class AnalysisRewardedAd {
  private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

  private AlertDialog dialog;
  private int generation;
  private boolean showing;

  void load(Activity activity, Runnable earned) {
    load(activity, AD_UNIT_ID, earned);
  }

  void load(Activity activity, String adUnitId, Runnable earned) {
    // Ignores a second request while a load dialog is up or an ad is on screen.
    if (dialog != null || showing) return;
    if (PremiumBilling.get(activity).isActive()) {
      earned.run();
      return;
    }
    if (!AdConsent.get(activity).canShowAds()) {
      unavailable(activity);
      return;
    }
    int request = ++generation;
    dialog = new MaterialAlertDialogBuilder(activity)
        .setMessage(R.string.analysis_ad_loading)
        .setNegativeButton(android.R.string.cancel, (d, w) -> cancel())
        .setOnCancelListener(d -> cancel())
        .show();
    RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(),
        new RewardedAdLoadCallback() {
          @Override public void onAdLoaded(RewardedAd ad) {
            // Drops the ad when the request was cancelled or the activity is closing; premium and
            // consent are then checked again, since either may change during loading.
            if (request != generation || activity.isDestroyed() || activity.isFinishing()) return;
            closeDialog();
            if (PremiumBilling.get(activity).isActive()) {
              earned.run();
              return;
            }
            if (!AdConsent.get(activity).canShowAds()) {
              unavailable(activity);
              return;
            }
            showing = true;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override public void onAdDismissedFullScreenContent() {
                showing = false;
              }

              @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                showing = false;
                if (request == generation) unavailable(activity);
              }
            });
            ((DrawApplication) activity.getApplication()).skipNextAppOpenAd();
            // Just before this, the app is told to skip its next app-open ad, so the next
            // foreground entry shows none.
            ad.show(activity, item -> {
              if (request == generation) earned.run();
            });
          }

          @Override public void onAdFailedToLoad(LoadAdError error) {
            if (request != generation) return;
            closeDialog();
            unavailable(activity);
          }
        });
  }

  void cancelLoading() {
    // Leaves a showing ad alone: cancel would bump generation, and the reward callback's request
    // check would then drop earned.
    if (!showing) cancel();
  }

  void cancel() {
    generation++;
    closeDialog();
  }

  private void closeDialog() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  private void unavailable(Activity activity) {
    if (!activity.isDestroyed() && !activity.isFinishing()) {
      Toast.makeText(activity, R.string.analysis_ad_unavailable, Toast.LENGTH_LONG).show();
    }
  }
}
