/*
 * Loads one app-open ad ahead of time and shows it when MainActivity brings the app to the
 * foreground. adsChanged, called on consent changes and after each show, drops the ad when consent
 * no longer allows keeping it, and otherwise loads a new one when no fresh ad is held. foreground
 * hands the held ad over and clears it, so each ad is shown once.
 */
package mobi.ixlarel.my4d;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

final class AppOpenAdManager implements AdConsent.Observer {
  /**
   * 14,400,000 ms; fresh treats an ad this old or older as expired.
   */
  private static final long FOUR_HOURS = 4L * 60L * 60L * 1000L;

  private final Context context;
  private final AdConsent consent;
  private AppOpenAd ad;
  private long loadedAt;
  private long retryAfter;
  private int generation;
  private boolean loading;
  private boolean showing;
  private boolean skipNextEntry;

  AppOpenAdManager(Context context) {
    this.context = context.getApplicationContext();
    consent = AdConsent.get(context);
    consent.observe(this);
  }

  static String unitId(boolean debug) {
    return debug ? "ca-app-pub-3940256099942544/9257395921"
        : "ca-app-pub-0000000000000000/1111111111";
  }

  boolean isShowing() {
    return showing;
  }

  void skipNextEntry() {
    skipNextEntry = true;
  }

  void foreground(Activity activity) {
    // The skip flag is cleared on every call, so skipNextEntry affects only the next foreground
    // entry.
    boolean skip = skipNextEntry;
    skipNextEntry = false;
    if (showing || skip || !(activity instanceof MainActivity)
        || activity.isFinishing() || activity.isDestroyed() || !consent.canShowAds()) {
      adsChanged();
      return;
    }
    if (ad == null || !fresh(SystemClock.elapsedRealtime(), loadedAt)) {
      ad = null;
      adsChanged();
      return;
    }
    // The ad leaves the field before showing, so adsChanged during the show finds no ad, and with
    // showing set it does not load another.
    AppOpenAd current = ad;
    ad = null;
    showing = true;
    current.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override public void onAdDismissedFullScreenContent() {
        finished();
      }

      @Override public void onAdFailedToShowFullScreenContent(AdError error) {
        Log.w("AppOpenAd", "Show failed: " + error.getCode());
        finished();
      }

      private void finished() {
        showing = false;
        adsChanged();
      }
    });
    current.show(activity);
  }

  @Override public void adsChanged() {
    if (!consent.canRetainAds()) {
      // Bumping generation makes any load in flight ignore its result.
      generation++;
      ad = null;
      loading = false;
      return;
    }
    if (!consent.canShowAds() || showing || loading
        || (ad != null && fresh(SystemClock.elapsedRealtime(), loadedAt))) return;
    ad = null;
    // After a failed load, retryAfter holds off new requests for 60 seconds.
    if (SystemClock.elapsedRealtime() < retryAfter) return;
    loading = true;
    int request = ++generation;
    AppOpenAd.load(
        context,
        unitId(BuildConfig.DEBUG),
        new AdRequest.Builder().build(),
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override public void onAdLoaded(AppOpenAd loaded) {
            if (request != generation) return;
            loading = false;
            if (!consent.canRetainAds()) return;
            ad = loaded;
            loadedAt = SystemClock.elapsedRealtime();
          }

          @Override public void onAdFailedToLoad(LoadAdError error) {
            if (request != generation) return;
            loading = false;
            retryAfter = SystemClock.elapsedRealtime() + 60_000L;
            Log.w("AppOpenAd", "Load failed: " + error.getCode());
          }
        });
  }

  /**
   * A load time later than now counts as stale; an ad loaded 3,600,000 ms ago is fresh, but one
   * loaded exactly 14,400,000 ms ago is not.
   */
  static boolean fresh(long now, long created) {
    return now >= created && now - created < FOUR_HOURS;
  }
}
