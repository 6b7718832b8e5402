/*
 * Keeps per-game draw alert choices for each provider in private preferences and mirrors them onto
 * Firebase Cloud Messaging topic subscriptions. Choices are stored as provider:game booleans, and
 * a bare provider key is read as a fallback for 4d only. restore turns the choices into desired
 * topics for the current UI language, unsubscribes recorded or legacy topics that are no longer
 * desired, then subscribes the desired ones. Two more preference files track requested (managed)
 * and confirmed (subscribed) topics.
 */
package mobi.ixlarel.my4d;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.LocaleList;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class ProviderAlerts {
    /**
     * Language used by the last restore in this process; refreshLocale compares against it to
     * decide whether topics must be rebuilt.
     */
    private static String lastLanguage;

    private ProviderAlerts() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("provider_alerts", Context.MODE_PRIVATE);
    }

    /**
     * Renames and de-duplicates the catalog games while keeping their order: toto's 5d and 6d
     * collapse into one 5d6d entry, and 6+1d maps to 6d, so 9lotto's 4d, 6d, 6+1d yields just 4d
     * and 6d.
     */
    static String[] games(int providerIndex) {
        LinkedHashSet<String> games = new LinkedHashSet<>();
        for (String game : ProviderCatalog.GAMES[providerIndex]) {
            if (ProviderCatalog.NAMES[providerIndex].equals("toto") && (game.equals("5d") || game.equals("6d"))) {
                game = "5d6d";
            }
            if (game.equals("6+1d")) {
                game = "6d";
            }
            games.add(game);
        }
        return games.toArray(new String[0]);
    }

    static boolean isGameEnabled(Context context, String provider, String game) {
        SharedPreferences preferences = preferences(context);
        // An explicit provider:game key wins; without one, only 4d falls back to the bare provider
        // key, and every other game defaults to off.
        return preferences.getBoolean(provider + ":" + game, game.equals("4d") && preferences.getBoolean(provider, false));
    }

    static boolean isEnabled(Context context, String provider) {
        for (int index = 0; index < ProviderCatalog.NAMES.length; index++) {
            if (ProviderCatalog.NAMES[index].equals(provider)) {
                for (String game : games(index)) {
                    if (isGameEnabled(context, provider, game)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static void setGames(Context context, int providerIndex, boolean[] values) {
        String provider = ProviderCatalog.NAMES[providerIndex];
        String[] games = games(providerIndex);
        // values is matched to games by index, so its order must follow games(providerIndex).
        if (values.length != games.length) {
            throw new IllegalArgumentException("Game selection mismatch");
        }
        // Dropping the bare provider key leaves the explicit per-game keys as the only source.
        SharedPreferences.Editor editor = preferences(context).edit().remove(provider);
        for (int index = 0; index < games.length; index++) {
            editor.putBoolean(provider + ":" + games[index], values[index]);
        }
        editor.apply();
        restore(context);
    }

    static void restore(Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences managed = managedTopics(context);
        // Every topic ever requested or confirmed starts as a removal candidate, filtered later
        // against the desired set.
        Set<String> obsolete = new LinkedHashSet<>(managed.getAll().keySet());
        obsolete.addAll(subscribedTopics(context).getAll().keySet());
        Set<String> desired = new LinkedHashSet<>();
        String language = language(context);
        for (int index = 0; index < ProviderCatalog.NAMES.length; index++) {
            String provider = ProviderCatalog.NAMES[index];
            for (String game : games(index)) {
                // Games never configured under either key form are skipped, so they add no topics
                // and queue no legacy cleanup.
                if (!preferences.contains(provider + ":" + game)
                        && (!game.equals("4d") || !preferences.contains(provider))) {
                    continue;
                }
                SharedPreferences.Editor oldTopics = managed.edit();
                String localizedKey = "localized:" + provider + ":" + game;
                for (String period : new String[]{"start", "end"}) {
                    // Until a game is marked localized, its language-free topic for each period is
                    // queued for removal and recorded in managed as unwanted, so sync can drop it
                    // once Firebase confirms.
                    if (!preferences.getBoolean(localizedKey, false)) {
                        String oldTopic = "my4d-" + provider + "-" + game + "-" + period;
                        obsolete.add(oldTopic);
                        oldTopics.putBoolean(oldTopic, false);
                    }
                    if (isGameEnabled(context, provider, game)) {
                        desired.add(AlertTopics.topic(period, language, provider, game));
                    }
                }
                oldTopics.apply();
                // Set even when the game is disabled, so legacy topics are queued only on the
                // first pass.
                preferences.edit().putBoolean(localizedKey, true).apply();
            }
        }
        for (String stale : AlertTopics.obsolete(obsolete, desired)) {
            sync(context, stale, false);
        }
        for (String required : desired) {
            sync(context, required, true);
        }
        lastLanguage = language;
    }

    static void refreshLocale(Context context) {
        if (!language(context).equals(lastLanguage)) {
            restore(context);
        }
    }

    private static String language(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        return AlertTopics.language(locales.isEmpty() ? Locale.ENGLISH : locales.get(0));
    }

    private static SharedPreferences managedTopics(Context context) {
        return context.getSharedPreferences("fcm_managed_topics", Context.MODE_PRIVATE);
    }

    static SharedPreferences subscribedTopics(Context context) {
        return context.getSharedPreferences("fcm_subscribed_topics", Context.MODE_PRIVATE);
    }

    private static void sync(Context context, String topic, boolean enable) {
        SharedPreferences subscribed = subscribedTopics(context);
        SharedPreferences managed = managedTopics(context);
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // The intent is written before the request, so a failed call leaves the topic in managed
        // and the next restore sees it again.
        managed.edit().putBoolean(topic, enable).apply();
        Task<Void> request = enable ? messaging.subscribeToTopic(topic) : messaging.unsubscribeFromTopic(topic);
        request.addOnSuccessListener(ignored -> {
            if (enable) {
                subscribed.edit().putBoolean(topic, true).apply();
                return;
            }
            subscribed.edit().remove(topic).apply();
            // The managed entry is removed only while it is still false; an enable requested in
            // the meantime sets it true and must survive.
            if (!managed.getBoolean(topic, true)) {
                managed.edit().remove(topic).apply();
            }
        });
        request.addOnFailureListener(error -> Log.w("ProviderAlerts", "Could not update topic " + topic, error));
    }
}
