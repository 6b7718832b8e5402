/*
 * Turns an incoming push message into a notification that opens MainActivity when tapped. The data
 * payload is first validated through DrawNotificationTarget.parse. Messages it rejects are
 * dropped, as is every message on API 33 and above when notification permission is missing. A
 * per-event identifier tags the notification and marks the launch intent, and missing title or
 * body text is built from the provider and game labels.
 */
package mobi.ixlarel.my4d;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.UUID;

/** Posts draw notifications received through Firebase Cloud Messaging. */
public class DrawMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        DrawNotificationTarget target = DrawNotificationTarget.parse(data.get("provider"),
                data.get("game"), data.get("date"), data.get("path"));
        if (target == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Creating a channel that already exists is allowed, so doing it on each message keeps the
        // channel present.
        NotificationChannel channel = new NotificationChannel("draw_results",
                getString(R.string.draw_notifications),
                NotificationManager.IMPORTANCE_DEFAULT);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);

        // The identifier falls back from event_id to the message id to a random UUID, so it is
        // never null below.
        String identifier = data.get("event_id");
        if (identifier == null) {
            identifier = remoteMessage.getMessageId();
        }
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
        }
        // Putting the identifier in the data URI makes intents for different events differ under
        // intent matching, so FLAG_UPDATE_CURRENT cannot overwrite another event's extras.
        // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity.
        Intent intent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setData(new Uri.Builder().scheme("my4d").authority("notification")
                        .appendPath(identifier).build());
        // Every payload entry is copied as an extra, not only the fields that parse read.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification == null ? null : notification.getTitle();
        String body = notification == null ? null : notification.getBody();
        if (title == null) {
            title = ProviderCatalog.displayName(this, target.provider);
        }
        if (body == null) {
            body = GamePickerDialog.gameLabel(this, target.provider, target.game)
                    + (target.date == null ? "" : " - " + target.date);
        }
        // Tagging by identifier means a repeated message for the same event replaces its
        // notification instead of stacking a new one.
        NotificationManagerCompat.from(this).notify(identifier, 0,
                new NotificationCompat.Builder(this, "draw_results")
                .setSmallIcon(R.drawable.ic_draw_notification).setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent).setAutoCancel(true).build());
    }
}
