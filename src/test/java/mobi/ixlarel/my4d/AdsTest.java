/*
 * Drives MainActivity under Robolectric to check that ads stay refused until consent is gathered
 * on resume, that the native ad footer on the first provider page follows consent and the premium
 * subscription, and that the app-open ad shows only after a real return to the foreground. Each
 * test builds its own activity and waits on waitForAds from AppHarness. Footer state is read from
 * the view tree. The app-open manager is read through reflection on the application's private
 * field.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J13: consent on resume, the native ad footers, the app-open ad and what suppresses ads. */
public class AdsTest extends AppHarness {
    /**
     * Returns null both when no NativeAdView exists and when one exists but isShown is false, so
     * assertNull covers a hidden footer as well as a removed one.
     */
    private static View footer(MainActivity activity) {
        NativeAdView ad = find(page(activity, 0).requireView(), NativeAdView.class);
        return ad == null || !ad.isShown() ? null : ad;
    }

    @Test
    public void consentOnResumeAllowsTheFooterAndPremiumRemovesIt() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start();
        idle();
        MainActivity activity = controller.get();
        // Created and started but not yet resumed, so consent has not been gathered and ads are
        // refused.
        assertFalse(AdConsent.get(activity).canShowAds());
        controller.resume().visible();
        waitForAds(activity);
        assertTrue(AdConsent.get(activity).canShowAds());
        assertNotNull(footer(activity));
        // texts collects in layout order, so index 1 is the second shown text inside the ad view.
        assertEquals("Stand-in ad", texts(footer(activity)).get(1));

        premium(activity);
        // The subscription alone turns canShowAds off, although consent was given above.
        assertFalse(AdConsent.get(activity).canShowAds());
        assertNull(footer(activity));
    }

    @Test
    public void appOpenAdShowsOnReturnToTheForeground() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitForAds(activity);
        DrawApplication application = (DrawApplication) activity.getApplication();
        // The manager is only reachable through this private field; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field field = DrawApplication.class.getDeclaredField("appOpenAds");
        field.setAccessible(true);
        AppOpenAdManager appOpenAds = (AppOpenAdManager) field.get(application);

        controller.pause().stop();
        // Advancing the clock a full second puts the stop well beyond the 700 ms switch window, so
        // the next start counts as a return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // What Android calls as the activity comes back; the ad's dismissal follows on the looper.
        application.onActivityStarted(activity);
        assertTrue(appOpenAds.isShowing());
        idle();
        assertFalse(appOpenAds.isShowing());

        // Switching activities within 700 ms is no return to the foreground.
        application.onActivityStopped(activity);
        application.onActivityStarted(activity);
        assertFalse(appOpenAds.isShowing());
    }
}
