/*
 * Static table of lottery providers held as parallel arrays indexed by provider position,
 * supplying names, display labels, logos and game lists.
 */
package mobi.ixlarel.my4d;

import android.content.Context;

final class ProviderCatalog {
    /**
     * Must keep the same order and length as DISPLAY_NAMES, GAMES and LOGOS; these names also form
     * preference keys and alert topic parts.
     */
    static final String[] NAMES = {
            "magnum", "damacai", "toto", "cashsweep", "sabah88", "stc", "sg", "9lotto", "grand"
    };

    private static final int[] DISPLAY_NAMES = {
            R.string.provider_magnum, R.string.provider_damacai, R.string.provider_toto,
            R.string.provider_cashsweep, R.string.provider_sabah88, R.string.provider_stc,
            R.string.provider_singapore, R.string.provider_9lotto, R.string.provider_grand
    };

    /**
     * Raw game codes per provider; ProviderAlerts.games merges some of these before using them for
     * alerts.
     */
    static final String[][] GAMES = {
            {"4d", "gold", "life"}, {"4d", "6d"},
            {"4d", "5d", "6d", "power", "star", "supreme"}, {"4d"}, {"4d", "lotto"},
            {"4d"}, {"4d", "jackpot"}, {"4d", "6d", "6+1d"}, {"4d", "6d", "6+1d"}
    };

    static final int[] LOGOS = {
            R.drawable.logo_magnum, R.drawable.logo_damacai, R.drawable.logo_sportstoto,
            R.drawable.logo_cashsweep, R.drawable.logo_sabah88, R.drawable.logo_stc,
            R.drawable.logo_sg, R.drawable.logo_9lotto, R.drawable.logo_grand
    };

    static String displayName(Context context, int index) {
        return context.getString(DISPLAY_NAMES[index]);
    }

    private ProviderCatalog() {
    }
}
