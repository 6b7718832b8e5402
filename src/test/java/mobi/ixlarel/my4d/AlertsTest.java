/*
 * Checks the draw alerts dialog of the first provider page. The path runs from the dialog's OK
 * button through the notification permission request, or the system notification settings, to the
 * saved choice and the messaging topics. Topics are read from FirebaseMessaging and saved choices
 * from ProviderAlerts, and both must agree after each step. The tests share openAlerts and
 * enableMagnum4D, and they rely on AppHarness clearing subscriptions after each test.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4: the draw alerts dialog, the permission it asks for and the topics it keeps. */
public class AlertsTest extends AppHarness {
    /**
     * Clicks the page's alerts button and returns the latest dialog; the cast fails if some other
     * kind of dialog was shown last.
     */
    private static AlertDialog openAlerts(MainActivity activity) {
        Fragment page = page(activity, 0);
        page.requireView().findViewById(R.id.draw_notifications).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads each row's check state from the dialog's ListView, in row order.
     */
    private static boolean[] checked(AlertDialog dialog) {
        ListView list = dialog.getListView();
        boolean[] checked = new boolean[list.getCount()];
        for (int i = 0; i < checked.length; i++) checked[i] = list.isItemChecked(i);
        return checked;
    }

    /** Ticks Magnum 4D and presses OK; returns the permission request this made. */
    private static ShadowActivity.PermissionsRequest enableMagnum4D(MainActivity activity) {
        AlertDialog dialog = openAlerts(activity);
        // Three games are listed; row 1's label pins the order, so that position 0 is the game
        // ticked below.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("Magnum Gold", dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns null if pressing OK asked for no permission.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void grantedAlertIsSavedSubscribedAndFollowsTheLocale() throws Exception {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = enableMagnum4D(activity);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // The grant goes into the shadow before the result is delivered, so later permission
        // checks see it as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // Each enabled game gives two topics, a start and an end topic, each carrying the locale
        // tag and the game's slug.
        assertEquals(Set.of("my4d-start-en-magnum-4d", "my4d-end-en-magnum-4d"),
                FirebaseMessaging.getInstance().getSubscribedTopics());
        assertTrue(ProviderAlerts.subscribedTopics(activity).contains("my4d-end-en-magnum-4d"));

        MainActivity restarted = start();
        // A fresh activity reads the saved choice back, so only the first row is ticked.
        assertArrayEquals(new boolean[] {true, false, false}, checked(openAlerts(restarted)));

        // Changing the qualifiers and passing the new configuration to the application moves the
        // subscription to the new locale's topics; set equality shows the old topics were dropped.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        activity.getApplication().onConfigurationChanged(
                activity.getApplication().getResources().getConfiguration());
        idle();
        assertEquals(Set.of("my4d-start-zh-tw-magnum-4d", "my4d-end-zh-tw-magnum-4d"),
                FirebaseMessaging.getInstance().getSubscribedTopics());

        // Switching the game off needs no permission and unsubscribes at once.
        AlertDialog dialog = openAlerts(restarted);
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
        assertFalse(ProviderAlerts.isEnabled(activity, "magnum"));
    }

    @Test
    public void deniedPermissionShowsAToastAndSavesNothing() throws Exception {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = enableMagnum4D(activity);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(activity.getString(R.string.alert_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(ProviderAlerts.isEnabled(activity, "magnum"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
    }

    @Test
    public void selectionHeldForTheSettingsIsSavedOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The permission is held but notifications are off at the system level, so OK leads to a
        // second dialog that offers the settings screen instead of saving.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        enableMagnum4D(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing is saved while the user is away in the settings.
        assertFalse(ProviderAlerts.isEnabled(activity, "magnum"));

        // The user switches notifications on in the settings and comes back.
        controller.pause().stop();
        shadowOf(notifications).setNotificationsEnabled(true);
        // Restarting and resuming with notifications now on saves the held selection and
        // subscribes its topics.
        controller.restart().resume();
        idle();
        assertTrue(ProviderAlerts.isEnabled(activity, "magnum"));
        assertEquals(Set.of("my4d-start-en-magnum-4d", "my4d-end-en-magnum-4d"),
                FirebaseMessaging.getInstance().getSubscribedTopics());
    }
}
