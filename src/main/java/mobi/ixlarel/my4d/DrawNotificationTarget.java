/*
 * Turns notification payload fields into a provider index, a supported game and an optional
 * yyyy-MM-dd date. A document path of the form [documents/]4dking/provider/game/date fills in any
 * field passed as null, and explicit fields win. Unknown providers reject the target, unknown
 * games fall back to 4d, and invalid dates become null.
 */
package mobi.ixlarel.my4d;

import java.time.LocalDate;
import java.util.Locale;

/** Validated parsing of notification targets. */
final class DrawNotificationTarget {
    final int provider;
    final String game;
    final String date;

    private DrawNotificationTarget(int provider, String game, String date) {
        this.provider = provider;
        this.game = game;
        this.date = date;
    }

    static DrawNotificationTarget parse(String provider, String game, String date, String path) {
        if (path != null) {
            String[] parts = (path.startsWith("documents/")
                    ? path.substring("documents/".length()) : path).split("/");
            // Only a path of exactly four segments under 4dking is used; any other path is
            // ignored.
            if (parts.length == 4 && parts[0].equals("4dking")) {
                if (provider == null) {
                    provider = parts[1];
                }
                if (game == null) {
                    game = parts[2];
                }
                if (date == null) {
                    date = parts[3];
                }
            }
        }
        if (provider == null) {
            return null;
        }
        int providerIndex = -1;
        // Matches the trimmed, lower-cased name; the loop keeps the last matching index.
        for (int i = 0; i < ProviderCatalog.NAMES.length; i++) {
            if (ProviderCatalog.NAMES[i].equals(provider.trim().toLowerCase(Locale.ROOT))) {
                providerIndex = i;
            }
        }
        if (providerIndex < 0) {
            return null;
        }
        String safeGame = game == null ? "4d" : game.trim().toLowerCase(Locale.ROOT);
        // toto's combined collection name maps back to its 5d game.
        if (ProviderCatalog.NAMES[providerIndex].equals("toto") && safeGame.equals("5d6d")) {
            safeGame = "5d";
        }
        boolean supported = false;
        for (String candidate : ProviderCatalog.GAMES[providerIndex]) {
            if (candidate.equals(safeGame)) {
                supported = true;
            }
        }
        if (!supported) {
            safeGame = "4d";
        }
        String safeDate = date;
        if (safeDate != null) {
            try {
                // The regex fixes the shape, and the round trip through LocalDate rejects
                // impossible days, whose parse throws and lands in the catch.
                if (!safeDate.matches("\\d{4}-\\d{2}-\\d{2}")
                        || !LocalDate.parse(safeDate).toString().equals(safeDate)) {
                    safeDate = null;
                }
            } catch (RuntimeException ignored) {
                safeDate = null;
            }
        }
        return new DrawNotificationTarget(providerIndex, safeGame, safeDate);
    }
}
