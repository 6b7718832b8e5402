/*
 * Shared base for the Robolectric tests. It writes the draw data file the app's Firestore layer
 * reads, runs the paused main looper, opens pages and tool sheets, and walks view trees for texts,
 * content descriptions and views of a type. State that lives across tests in the process is undone
 * in resetSingletons after each test: the AdConsent and PremiumBilling instances, the consent
 * flag, the purchases and the messaging topics. Tests call draws before start, because the file is
 * named through a system property read when the app loads.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Base of the Robolectric tests: Firestore data, main-looper idling and view look-ups. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so data files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes the Firestore stand-in's data; single quotes stand for double quotes. */
    void draws(String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Must be set before the activity starts; resetSingletons clears it again.
        System.setProperty("firestore.data", file.getPath());
    }

    static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until consent, billing and the ads SDK allow ads. */
    static void waitForAds(android.content.Context context) throws InterruptedException {
        // Polls at most 500 rounds of 10 ms, about five seconds. The sleep lets background work
        // move while the looper delivers its callbacks. Running out of rounds does not fail; the
        // tests' own assertions do.
        for (int round = 0; round < 500 && !AdConsent.get(context).canShowAds(); round++) {
            idle();
            Thread.sleep(10);
        }
        // One more pass runs whatever the final state change posted.
        idle();
    }

    /** The store reports an acknowledged "adfree" subscription, as only a test may make it. */
    static void premium(android.content.Context context) throws Exception {
        // purchaseState is written from the PURCHASED constant so the JSON carries the value the
        // billing library compares against; refresh then reads the purchase list set here.
        BillingClient.setPurchases(List.of(new Purchase("{\"productIds\": [\"adfree\"], \"purchaseState\": "
                + Purchase.PurchaseState.PURCHASED + ", \"acknowledged\": true, \"purchaseToken\": \"t\"}", "")));
        PremiumBilling.get(context).refresh();
        idle();
    }

    /** Taps a tool of Magnum's page, picks the game at that picker position; returns the sheet. */
    static Fragment openTool(MainActivity activity, int tool, int game) throws Exception {
        waitForAds(activity);
        Fragment page = page(activity, 0);
        page.requireView().findViewById(tool).performClick();
        idle();
        DialogFragment picker = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("gamePicker");
        ListView games = ((AlertDialog) picker.requireDialog()).getListView();
        // The picker must list one row per game of the first provider in ProviderCatalog.GAMES.
        assertEquals(ProviderCatalog.GAMES[0].length, games.getCount());
        shadowOf(games).performItemClick(game);
        idle();
        return page.getChildFragmentManager().findFragmentByTag("drawTool");
    }

    /** The provider page at position index, once the pager has created it. */
    static Fragment page(MainActivity activity, int index) {
        idle();
        // ViewPager2's fragment adapter tags each page "f" followed by its item id; this returns
        // null if the pager has not created that page.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + index);
    }

    /** The texts of every shown TextView below view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of that type below root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, counting root itself; returns null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The content descriptions below view, in layout order. */
    static List<String> descriptions(View view) {
        List<String> descriptions = new ArrayList<>();
        describe(view, descriptions);
        return descriptions;
    }

    private static void describe(View view, List<String> descriptions) {
        // Unlike collect, this ignores visibility, so hidden views' descriptions are included.
        if (view.getContentDescription() != null) descriptions.add(view.getContentDescription().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), descriptions);
            }
        }
    }

    /** The first shown view below root whose text is text. */
    static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Process-wide state (singletons, stand-ins) outlives a test; each test starts afresh. */
    @After
    public void resetSingletons() throws Exception {
        // Each of these classes keeps its singleton in a static field named instance; clearing it
        // makes the next get build a new one.
        for (Class<?> type : new Class<?>[] {AdConsent.class, PremiumBilling.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Resetting the consent library's updated flag makes the next test start without gathered
        // consent.
        Field consent = ConsentInformation.class.getDeclaredField("updated");
        consent.setAccessible(true);
        consent.set(UserMessagingPlatform.getConsentInformation(null), false);
        BillingClient.setPurchases(Collections.emptyList());
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        // Without clearing, a later test that calls start without draws would read this test's
        // file.
        System.clearProperty("firestore.data");
    }
}
