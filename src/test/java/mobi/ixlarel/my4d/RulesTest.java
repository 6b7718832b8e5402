/*
 * Plain JUnit checks of small static rules that need no Android runtime. They cover how a
 * notification's fields and path become a provider index, game and date, and how alert topics are
 * named and pruned. They also cover which ad unit and ad eligibility apply, and how long an
 * app-open ad counts as fresh.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/** DrawNotificationTarget, AlertTopics, NativeAdConfig and the app-open ad's freshness. */
public class RulesTest {
    @Test
    public void notificationTargetsPreferFieldsOverThePath() {
        // With only a path, the segments after the collection prefix give provider, game and date,
        // and the 5d6d game becomes 5d.
        DrawNotificationTarget target = DrawNotificationTarget.parse(null, null, null,
                "documents/4dking/toto/5d6d/2026-12-13");
        assertEquals(2, target.provider);
        assertEquals("5d", target.game);
        assertEquals("2026-12-13", target.date);
        // Explicit fields win over the path. The provider is trimmed and matched regardless of
        // case, the game is lowercased, and the field date replaces the path's date.
        target = DrawNotificationTarget.parse(" Grand ", "6+1D", "2026-12-12",
                "4dking/magnum/life/2026-12-13");
        assertEquals(8, target.provider);
        assertEquals("6+1d", target.game);
        assertEquals("2026-12-12", target.date);
    }

    @Test
    public void notificationTargetsRejectUnknownProvidersAndRepairTheRest() {
        // A target needs a known provider from a field or a path, and a path must reach the date
        // segment; otherwise parse returns null.
        assertNull(DrawNotificationTarget.parse(null, "4d", "2026-12-13", null));
        assertNull(DrawNotificationTarget.parse("lotto", "4d", null, null));
        assertNull(DrawNotificationTarget.parse(null, null, null, "4dking/magnum/4d"));
        // A game the provider lacks falls back to 4d, and an impossible day becomes a null date
        // while the target is kept.
        DrawNotificationTarget target = DrawNotificationTarget.parse("sg", "life", "2026-02-30", null);
        assertEquals(6, target.provider);
        assertEquals("4d", target.game);
        assertNull(target.date);
        // Dates must be zero-padded, so a single-digit month is rejected as well.
        assertNull(DrawNotificationTarget.parse("sg", null, "2026-1-03", null).date);
        assertEquals("4d", DrawNotificationTarget.parse("magnum", null, null, null).game);
    }

    @Test
    public void alertTopicsFollowTheLocaleAndTheNamingScheme() {
        // The script decides before the region: Hant gives zh-tw even in CN, and Hans gives zh-cn
        // even in TW. Without a script, HK maps to zh-tw and SG to zh-cn, and any non-Chinese
        // locale falls back to en.
        assertEquals("zh-tw", AlertTopics.language(Locale.forLanguageTag("zh-Hant-CN")));
        assertEquals("zh-cn", AlertTopics.language(Locale.forLanguageTag("zh-Hans-TW")));
        assertEquals("zh-tw", AlertTopics.language(Locale.forLanguageTag("zh-HK")));
        assertEquals("zh-cn", AlertTopics.language(Locale.forLanguageTag("zh-SG")));
        assertEquals("en", AlertTopics.language(Locale.forLanguageTag("ms-MY")));
        // The parts are joined with hyphens in argument order after a my4d prefix.
        assertEquals("my4d-a-zh-tw-b-c", AlertTopics.topic("a", "zh-tw", "b", "c"));
        Set<String> current = new LinkedHashSet<>(Arrays.asList("c", "a", "b"));
        Set<String> desired = new LinkedHashSet<>(Arrays.asList("a", "d"));
        // obsolete returns the current topics that are not desired, in the order of current. The
        // size checks show neither input set is changed.
        assertEquals(Arrays.asList("c", "b"), Arrays.asList(AlertTopics.obsolete(current, desired).toArray()));
        assertEquals(3, current.size());
        assertEquals(2, desired.size());
    }

    @Test
    public void adUnitsAndEligibility() {
        assertEquals("ca-app-pub-0000000000000000/1992629086", NativeAdConfig.unitFor("magnum", false));
        assertEquals("ca-app-pub-0000000000000000/6932239775",
                NativeAdConfig.unitFor("analysis_gap_trend", false));
        // The test flag swaps in TEST_UNIT for any known key.
        assertEquals(NativeAdConfig.TEST_UNIT, NativeAdConfig.unitFor("prediction_grand", true));
        // The loop passes only if every provider and its prediction key has a unit, since an
        // unknown key throws.
        for (String provider : ProviderCatalog.NAMES) {
            NativeAdConfig.unitFor(provider, false);
            NativeAdConfig.unitFor("prediction_" + provider, false);
        }
        // An unknown key throws even with the test flag, so the key is checked before the test
        // unit is substituted.
        assertThrows(IllegalArgumentException.class, () -> NativeAdConfig.unitFor("other", true));
        // Eligibility holds only when the first two flags are true and the third is false.
        assertTrue(NativeAdConfig.eligible(true, true, false));
        assertFalse(NativeAdConfig.eligible(false, true, false));
        assertFalse(NativeAdConfig.eligible(true, false, false));
        assertFalse(NativeAdConfig.eligible(true, true, true));
    }

    @Test
    public void appOpenAdsStayFreshForFourHours() {
        // The arguments are the current time, then the load time, in milliseconds. An age from
        // zero up to 14,399,999 counts as fresh, exactly four hours (14,400,000) does not, and
        // neither does a load time in the future.
        assertTrue(AppOpenAdManager.fresh(1_000L, 1_000L));
        assertTrue(AppOpenAdManager.fresh(14_400_999L, 1_000L));
        assertFalse(AppOpenAdManager.fresh(14_401_000L, 1_000L));
        assertFalse(AppOpenAdManager.fresh(999L, 1_000L));
    }
}
