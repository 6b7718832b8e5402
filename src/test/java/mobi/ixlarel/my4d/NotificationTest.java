/*
 * Feeds data messages straight into DrawMessagingService under Robolectric and reads back what the
 * notification manager holds. The main test replays the notification's tap intent into
 * MainActivity. It checks that the page opens at the messaged draw date rather than the newest
 * one, scrolled down to the game. The second test checks which malformed data is dropped and which
 * is still posted.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J7: a draw message becomes a notification that opens the provider page at that draw. */
public class NotificationTest extends AppHarness {
    private static List<Notification> receive(Map<String, String> data) {
        Application application = RuntimeEnvironment.getApplication();
        // Permission is granted first, so an empty result means the service posted nothing, not
        // that posting was blocked.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupService(DrawMessagingService.class)
                .onMessageReceived(new RemoteMessage(data, "message-1", null));
        // The shadow manager keeps every notification posted during the test, so counts add up
        // across several calls.
        return shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void notificationOpensTheProviderPageAtThatDrawAndGame() throws Exception {
        // Two dates are seeded for both power and 4D so the page can show which date it opened at.
        draws("{'4dking/toto/power/2026-12-10': {'numbers': ['01', '02', '03', '04', '05', '06']},"
                + " '4dking/toto/power/2026-12-13': {'numbers': ['11', '12', '13', '14', '15', '16']},"
                + " '4dking/toto/4d/2026-12-10': {'numbers': ['4321']},"
                + " '4dking/toto/4d/2026-12-13': {'numbers': ['9876']}}");
        // The path keeps its leading documents segment, and the parsing accepts it.
        List<Notification> notifications = receive(Map.of("path", "documents/4dking/toto/power/2026-12-10"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("draw_results", notification.getChannelId());
        assertEquals("Sports Toto", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Power Toto 6/55 - 2026-12-10",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is the one the pending intent wraps, so launching it reproduces a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        // Index 2 is the toto page, the provider the message named.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.provider_pages)).getCurrentItem());
        View page = page(activity, 2).requireView();
        List<String> texts = texts(page);
        // The 4D number of the same date shows as well, so the whole page moves to the messaged
        // date; the later numbers 9876 and 16 are absent.
        assertTrue(texts.containsAll(List.of("4321", "01", "06")));
        assertTrue(!texts.contains("9876") && !texts.contains("16"));
        // A positive scroll means the page was scrolled down to the power card rather than left at
        // the top.
        assertTrue(find(page, NestedScrollView.class).getScrollY() > 0);
    }

    @Test
    public void malformedMessagesAreIgnored() {
        assertTrue(receive(Map.of("provider", "nowhere", "game", "4d")).isEmpty());
        // A path that stops at the provider has no game or date and posts nothing, just as an
        // unknown provider does above.
        assertTrue(receive(Map.of("path", "4dking/magnum")).isEmpty());
        // An impossible date does not drop the message, because the provider alone is enough and
        // the notice is still posted. Since counts accumulate, a size of one also proves the first
        // two calls posted none.
        assertEquals(1, receive(Map.of("provider", "magnum", "date", "2026-13-40")).size());
    }
}
