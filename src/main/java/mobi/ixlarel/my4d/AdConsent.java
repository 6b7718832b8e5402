/*
 * Keeps one process-wide record of ad consent and premium state and tells observers whenever
 * either may have changed. gather runs the consent update and form, showPrivacyOptions opens the
 * privacy form, and billing changes arrive through changed. While a form is open, formOpen keeps
 * canShowAds and canRetainAds false.
 */
package mobi.ixlarel.my4d;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class AdConsent implements PremiumBilling.Observer {

  interface Observer {
    void adsChanged();
  }

  private static AdConsent instance;
  private final Context context;
  private final ConsentInformation consent;
  private final PremiumBilling billing;
  private final Set<Observer> observers = new HashSet<>();
  private final Handler main = new Handler(Looper.getMainLooper());
  private boolean gathered;
  private boolean gathering;
  private boolean formOpen;
  private boolean initializing;
  private boolean initialized;

  static synchronized AdConsent get(Context context) {
    if (instance == null) {
      instance = new AdConsent(context.getApplicationContext());
    }
    return instance;
  }

  private AdConsent(Context context) {
    this.context = context;
    consent = UserMessagingPlatform.getConsentInformation(context);
    billing = PremiumBilling.get(context);
    billing.observe(this);
  }

  void observe(Observer observer) {
    // Calls back at once so a new observer gets the current state without waiting for a change.
    observers.add(observer);
    observer.adsChanged();
  }

  void remove(Observer observer) {
    observers.remove(observer);
  }

  boolean canShowAds() {
    return initialized
        && !formOpen
        && NativeAdConfig.eligible(consent.canRequestAds(), billing.isOwnershipKnown(), billing.isActive());
  }

  /**
   * Unlike canShowAds this skips the eligibility check and needs only initialized ads, no open
   * form, consent to request ads and no active premium.
   */
  boolean canRetainAds() {
    return initialized && !formOpen && consent.canRequestAds() && !billing.isActive();
  }

  boolean privacyOptionsRequired() {
    return consent.getPrivacyOptionsRequirementStatus()
        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }

  void gather(Activity activity) {
    // While a gather is running or after one has completed, calls only re-notify observers; a
    // failed request leaves gathered false, so a later call can retry.
    if (gathering || gathered) {
      changed();
      return;
    }
    gathering = true;
    consent.requestConsentInfoUpdate(
        activity,
        new ConsentRequestParameters.Builder().build(),
        () -> {
          if (activity.isDestroyed() || activity.isFinishing()) {
            gathering = false;
            return;
          }
          formOpen = true;
          changed();
          UserMessagingPlatform.loadAndShowConsentFormIfRequired(
              activity,
              e -> {
                gathering = false;
                gathered = true;
                formOpen = false;
                if (e != null) {
                  Log.w("AdConsent", e.getMessage());
                }
                changed();
              });
        },
        e -> {
          gathering = false;
          Log.w("AdConsent", e.getMessage());
          changed();
        });
  }

  void showPrivacyOptions(Activity activity) {
    if (formOpen || !privacyOptionsRequired()) return;
    formOpen = true;
    changed();
    UserMessagingPlatform.showPrivacyOptionsForm(
        activity,
        e -> {
          formOpen = false;
          if (e != null && !activity.isDestroyed()) {
            Toast.makeText(activity, R.string.privacy_options_error, Toast.LENGTH_LONG).show();
          }
          changed();
        });
  }

  @Override public void changed() {
    if (!initializing && !initialized && !formOpen
        && NativeAdConfig.eligible(consent.canRequestAds(), billing.isOwnershipKnown(), billing.isActive())) {
      initializing = true;
      // The SDK is initialized on a background thread, and completion is posted to the main
      // looper, where the flags are set and the follow-up changed lets observers see canShowAds
      // turn true; initializing blocks a second start meanwhile.
      new Thread(
          () -> MobileAds.initialize(context, status -> main.post(() -> {
            initialized = true;
            initializing = false;
            changed();
          })),
          "mobile-ads-init").start();
    }
    // Iterates over a copy so observers may register or remove themselves from inside adsChanged.
    for (Observer observer : new ArrayList<>(observers)) {
      observer.adsChanged();
    }
  }
}
