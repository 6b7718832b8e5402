/*
 * Drives the navigation drawer under Robolectric. Each test starts MainActivity, fires a drawer
 * menu item, takes the intent the activity started and builds the target activity from it. It then
 * checks what that page shows and which intents its buttons start. Outside links are checked
 * through the intents the shadow activity records, not by launching anything. The back test checks
 * that a first back press opens the drawer and a second one finishes the activity.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The drawer's pages (J8 hot apps, J9 algorithms and disclaimers, J11 about) and back (J12). */
public class DrawerTest extends AppHarness {
    /** Picks a drawer item of MainActivity and starts the activity it asks for. */
    private static <T extends Activity> T open(int item, Class<T> type) {
        MainActivity main = start();
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Every page is opened through this check, so each test also confirms the debug item stays
        // hidden.
        assertFalse(navigation.getMenu().findItem(R.id.nav_debug).isVisible());
        navigation.getMenu().performIdentifierAction(item, 0);
        // The menu action only records the started intent, so the target is built by hand from
        // that same intent and sees the extras MainActivity set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and idle() lets posted work
        // settle before the caller reads views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void handles(String uri) {
        // A resolve entry for ACTION_VIEW on this URI makes the package manager report a handler
        // for it. The package and class names are never launched, because the shadow only records
        // started intents.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        // The entry is added through a throwaway activity's package manager, and the clicks that
        // follow show the app's own lookups see it.
        shadowOf(Robolectric.setupActivity(Activity.class).getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void hotAppsListEightAppsAndOpenTheirStoreLinks() {
        HotAppsActivity activity = open(R.id.nav_hot_apps, HotAppsActivity.class);
        ViewGroup list = activity.findViewById(R.id.hot_apps_list);
        assertEquals(8, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Earthquake", texts(row).get(0));
        assertNotNull(((ImageView) row.findViewById(R.id.hot_app_icon)).getDrawable());

        // With activity checking on, starting an intent that no activity resolves fails, which
        // sends the first click to the no-handler toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        row.performClick();
        assertEquals(activity.getString(R.string.about_no_handler), ShadowToast.getTextOfLatestToast());
        String web = "https://play.google.com/store/apps/details?id=mobi.ixlarel.earthquake";
        // Once only the web store link resolves, the same row opens that link instead of showing
        // the toast.
        handles(web);
        row.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // For the second row only its market link is made to resolve, and that is the link it
        // opens.
        handles("market://details?id=mobi.ixlarel.horoscope");
        list.getChildAt(1).performClick();
        assertEquals("market://details?id=mobi.ixlarel.horoscope",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void referencePagesShowTheirTexts() {
        ReferenceInfoActivity algorithms = open(R.id.nav_about_algorithms, ReferenceInfoActivity.class);
        List<String> texts = texts(algorithms.findViewById(R.id.page_root));
        assertTrue(texts.containsAll(List.of("About algorithms",
                algorithms.getString(R.string.about_algorithms_title),
                algorithms.getString(R.string.about_algorithms_notice_desc))));
        // Disclaimers opens the same activity class as algorithms, and the check below that the
        // algorithms title is absent shows the two pages show different sections.
        ReferenceInfoActivity disclaimers = open(R.id.nav_disclaimers, ReferenceInfoActivity.class);
        texts = texts(disclaimers.findViewById(R.id.page_root));
        assertTrue(texts.containsAll(List.of("Disclaimers",
                disclaimers.getString(R.string.disclaimer_legal_desc))));
        assertFalse(texts.contains(disclaimers.getString(R.string.about_algorithms_title)));
    }

    @Test
    public void aboutShowsVersionLinksAndPrivacyOptions() {
        AboutActivity about = open(R.id.nav_about, AboutActivity.class);
        List<String> texts = texts(about.findViewById(R.id.page_root));
        assertTrue(texts.containsAll(List.of("About us", "My 4D", "Version 2.0", "Privacy options")));

        about.findViewById(R.id.about_feedback_button).performClick();
        // The feedback button starts a wrapper intent that carries the real ACTION_SENDTO intent
        // in EXTRA_INTENT, as a chooser does, so the assertions unwrap it first.
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("feedback@lottery-app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.about_play_store_button).performClick();
        // Unlike feedback and share, the store button starts the market link directly, not through
        // a wrapper.
        assertEquals("market://details?id=mobi.ixlarel.my4d",
                shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_share_app_button).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=mobi.ixlarel.my4d"));

        // An empty latest toast after this click means opening the privacy options raised no error
        // message.
        withText(about.findViewById(R.id.page_root), "Privacy options").performClick();
        idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheDrawerThenEndsTheTask() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The first back press opens the drawer instead of finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The drawer slides in on drawn frames; one frame a second later ends the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calling computeScroll applies the settled slide position so that isDrawerOpen sees the
        // drawer as open.
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer already open, a second back press finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
