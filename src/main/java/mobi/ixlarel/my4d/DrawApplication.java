/*
 * Tracks activity lifecycles app-wide to show an app-open ad on entry from the background, refresh
 * premium state on key screens, and close billing when the last activity is destroyed.
 */
package mobi.ixlarel.my4d;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class DrawApplication extends Application implements Application.ActivityLifecycleCallbacks {

  private AppOpenAdManager appOpenAds;
  private int activities;
  private int started;
  private boolean background = true;
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * Posted 700 ms after the last stop; a start within that window cancels it, so a quick return
   * does not count as coming back from the background.
   */
  private final Runnable markBackground = () -> background = true;

  @Override public void onCreate() {
    super.onCreate();
    ProviderAlerts.restore(this);
    registerActivityLifecycleCallbacks(this);
    appOpenAds = new AppOpenAdManager(this);
  }

  @Override public void onActivityCreated(Activity activity, Bundle state) {
    activities++;
  }

  @Override public void onActivityResumed(Activity activity) {
    ProviderAlerts.refreshLocale(activity);
    // Billing is not refreshed while an app-open ad is on screen.
    if (!appOpenAds.isShowing() && (activity instanceof MainActivity
        || activity instanceof PremiumActivity || activity instanceof AboutActivity)) {
      PremiumBilling.get(this).refresh();
    }
  }

  @Override public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    ProviderAlerts.refreshLocale(this);
  }

  @Override public void onActivityDestroyed(Activity activity) {
    if (--activities == 0) PremiumBilling.get(this).close();
  }

  @Override public void onActivityStarted(Activity activity) {
    main.removeCallbacks(markBackground);
    started++;
    if (background) {
      background = false;
      appOpenAds.foreground(activity);
    }
  }

  void skipNextAppOpenAd() {
    appOpenAds.skipNextEntry();
  }

  @Override public void onActivityPaused(Activity activity) {
  }

  @Override public void onActivityStopped(Activity activity) {
    // Stops for configuration changes do not start the background timer, so a rotation never
    // counts as leaving the app.
    if (--started == 0 && !activity.isChangingConfigurations()) {
      main.postDelayed(markBackground, 700L);
    }
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }
}
