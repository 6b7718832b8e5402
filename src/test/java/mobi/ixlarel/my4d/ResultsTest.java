/*
 * Seeds one draw per game across the providers and checks, page by page, the texts each result
 * card shows. It covers several number layouts, jackpot formatting, zodiac descriptions and
 * derived number parts. The other tests cover the card header for a draw dated today, and the
 * error state with its retry for each card.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** J2: each game card renders the newest draw of its collection in that game's layout. */
public class ResultsTest extends AppHarness {
    /**
     * Turns the pager to the provider without smooth scrolling, then idles so the page's fragment
     * has its view before it is read.
     */
    private static View show(MainActivity activity, int provider) {
        ((ViewPager2) activity.findViewById(R.id.provider_pages)).setCurrentItem(provider, false);
        idle();
        return page(activity, provider).requireView();
    }

    @Test
    public void everyGameRendersInItsLayout() throws Exception {
        // The values vary in shape: jackpot and zodiac come as a list or a single string, jackpot
        // lists may hold empty entries, and numbers keep their leading zeros.
        draws("{'4dking/magnum/gold/2026-12-13': {'numbers': ['07', '21', '4', '38'],"
                + " 'jackpot': ['RM 12,433,907.00']},"
                + " '4dking/magnum/life/2026-12-11': {'numbers': ['3', '8', '11', '15', '19', '24', '29', '33', '5', '27']},"
                + " '4dking/damacai/4d/2026-12-13': {'numbers': ['3719'], 'jackpot': ['3,105,220.00', '250,000.00', '', '',"
                + " '6,880,412.00', '1,200,000.00', '500,000.00', '98,000.00']},"
                + " '4dking/damacai/6d/2026-12-13': {'numbers': ['371980', '802411', '556102', '010211'],"
                + " 'zodiac': ['dragon', 'rat', 'goat']},"
                + " '4dking/toto/4d/2026-12-13': {'numbers': ['2205', '7781', '4093'], 'zodiac': 'horse'},"
                + " '4dking/toto/5d6d/2026-12-13': {'numbers': ['41806', '77214', '20933', '1806', '806', '06',"
                + " '418062', '41806', '18062']},"
                + " '4dking/toto/power/2026-12-13': {'numbers': ['04', '11', '19', '27', '38', '52'],"
                + " 'jackpot': ['15,908,442.30']},"
                + " '4dking/toto/star/2026-12-12': {'numbers': ['02', '09', '17', '23', '31', '44', '48'],"
                + " 'jackpot': ['9,220,115.00', '55,800.00']},"
                + " '4dking/sabah88/lotto/2026-12-13': {'numbers': ['1', '2', '3', '4', '5', '6', '36']},"
                + " '4dking/sg/jackpot/2026-12-11': {'numbers': ['5', '12', '23', '34', '40', '47', '9'],"
                + " 'jackpot': '3,500,000'},"
                + " '4dking/9lotto/6d/2026-12-13': {'numbers': ['582093', '104567', '3']},"
                + " '4dking/grand/6d/2026-12-13': {'numbers': ['208815', '120993', '449102', '310284', '902311',"
                + " '771020', '650913', '220481', '118093', '5'], 'jackpot': ['2,800,000.00']}}");
        MainActivity activity = start();

        List<String> magnum = texts(show(activity, 0));
        // Gold shows each number as separate digits, so 07 gives 0 and 7, and the jackpot loses
        // its currency prefix and cents.
        assertTrue(magnum.containsAll(List.of("Magnum Gold", "0", "7", "2", "1", "4", "3", "8", "12,433,907")));
        // All ten Life values are shown, including 27 at the end.
        assertTrue(magnum.containsAll(List.of("Magnum Life", "11", "15", "33", "27")));
        // Magnum has no 4D draw seeded, so that card shows the empty message instead of failing.
        assertTrue(magnum.contains("No draw yet."));

        View damacai = show(activity, 1);
        List<String> damacaiTexts = texts(damacai);
        // 6D numbers keep their leading zeros, as 010211 shows.
        assertTrue(damacaiTexts.containsAll(List.of("Da Ma Cai 3+3D", "371980", "010211", "Special")));
        // Empty jackpot entries are skipped, and the remaining amounts lose their cents.
        assertTrue(damacaiTexts.containsAll(List.of("3,105,220", "250,000", "6,880,412")));
        assertTrue(damacaiTexts.containsAll(List.of("1,200,000", "500,000", "98,000")));
        // Zodiac animals appear only as content descriptions, with a capital first letter.
        assertTrue(descriptions(damacai).containsAll(
                List.of("Zodiac: Dragon", "Zodiac: Rat", "Zodiac: Goat")));

        View toto = show(activity, 2);
        List<String> totoTexts = texts(toto);
        assertTrue(totoTexts.containsAll(List.of("2205", "7781", "4093", "41806", "06", "418062", "18062")));
        // Power's single jackpot gets a Jackpot RM prefix, while Star's two amounts are shown
        // bare.
        assertTrue(totoTexts.containsAll(List.of("Power Toto 6/55", "52", "Jackpot RM 15,908,442")));
        assertTrue(totoTexts.containsAll(List.of("Star Toto 6/50", "48", "9,220,115", "55,800")));
        // A zodiac given as a single string renders like the list form.
        assertTrue(descriptions(toto).contains("Zodiac: Horse"));

        assertTrue(texts(show(activity, 4)).containsAll(List.of("Lotto", "36")));
        // A jackpot given as a plain string is prefixed the same way as a list entry.
        assertTrue(texts(show(activity, 6)).containsAll(List.of("Toto Jackpot", "47", "9", "Jackpot RM 3,500,000")));
        // Besides the full number, the card shows parts of 582093: its first and last five digits
        // and its first and last two.
        assertTrue(texts(show(activity, 7)).containsAll(List.of("582093", "58209", "82093", "58", "93",
                "Grand prize", "104567", "3")));
        // The Grand card shows both prize labels and the final single value 5 alongside the
        // six-digit numbers.
        assertTrue(texts(show(activity, 8)).containsAll(List.of("208815", "118093", "Grand prize", "Consolation",
                "449102", "5", "Jackpot RM 2,800,000")));
    }

    @Test
    public void headerShowsDateDrawIdAndTodayBadge() throws Exception {
        String today = LocalDate.now().toString();
        // The draw is dated today so that the header's today badge applies.
        draws("{'4dking/magnum/4d/" + today + "': {'id': '5130/26', 'numbers': ['1234']}}");
        View page = page(start(), 0).requireView();
        assertEquals("Draw no. 5130/26", ((android.widget.TextView) page.findViewById(R.id.header_draw_id)).getText());
        // The date is the ISO date followed by a space and more text.
        assertTrue(((android.widget.TextView) page.findViewById(R.id.header_draw_date)).getText().toString()
                .startsWith(today + " "));
        assertEquals(View.VISIBLE, ((View) page.findViewById(R.id.header_today).getParent()).getVisibility());
    }

    @Test
    public void readErrorShowsTheReasonAndRetryLoads() throws Exception {
        // Pointing the data property at a file that does not exist makes every read fail before
        // the activity starts.
        System.setProperty("firestore.data", folder.getRoot() + "/missing.json");
        View page = page(start(), 0).requireView();
        // The failure reason, here UNAVAILABLE, is shown in brackets after the message.
        assertNotNull(withText(page, "Could not load the draw. (UNAVAILABLE)"));
        // Data is written only after the failure, so the retry reads it fresh.
        draws("{'4dking/magnum/4d/2026-12-13': {'numbers': ['4821']}}");
        // withText picks a single Retry, so only one card reloads.
        withText(page, "Retry").performClick();
        idle();
        // The retried card loads; the others keep their error until their own retry.
        assertTrue(texts(page).contains("4821"));
        // The Magnum page has three cards, so two errors remain after one retry.
        assertEquals(2, texts(page).stream().filter("Could not load the draw. (UNAVAILABLE)"::equals).count());
    }
}
