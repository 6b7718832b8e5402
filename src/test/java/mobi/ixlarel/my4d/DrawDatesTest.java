/*
 * Checks the draw dates sheet of the first provider page against 52 generated daily draws. It
 * covers the newest-first list with its "More" row, how picking a date reloads the page's cards
 * and marks that date, and how the sheet closes by scrim tap, swipe or back. The sheet is found
 * under the "drawTool" tag in the page's child fragment manager, and a null look-up is how the
 * tests see that it has closed.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** J3: the draw dates sheet of a provider page, and how it closes (J12). */
public class DrawDatesTest extends AppHarness {
    private static final LocalDate FIRST = LocalDate.of(2026, 10, 1);

    /** 52 draws of Magnum 4D, one a day from FIRST; draw n has the number 1000 + n. */
    private void fiftyTwoDraws() throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (int n = 0; n < 52; n++) {
            // LocalDate.toString gives ISO dates for the keys, and the newest draw, n = 51,
            // carries 1051.
            json.append(n == 0 ? "" : ",").append("'4dking/magnum/4d/").append(FIRST.plusDays(n))
                    .append("': {'numbers': ['").append(1000 + n).append("']}");
        }
        draws(json.append("}").toString());
    }

    private static Fragment openDates(Fragment page) {
        page.requireView().findViewById(R.id.draw_dates).performClick();
        idle();
        // Returns null if the click opened no sheet.
        return page.getChildFragmentManager().findFragmentByTag("drawTool");
    }

    @Test
    public void datesPageNewestFirstAndAPickedDateReloadsTheCards() throws Exception {
        fiftyTwoDraws();
        MainActivity activity = start();
        Fragment page = page(activity, 0);
        Fragment sheet = openDates(page);
        List<String> texts = texts(sheet.requireView());
        assertEquals("Draw dates", texts.get(0));
        assertEquals("Latest", texts.get(1));
        // Index 0 is the title and 1 is "Latest". The dates run newest first from index 2 (FIRST +
        // 51) to index 51 (FIRST + 2), so the first load shows 50 dates and holds back the two
        // oldest.
        assertEquals("2026-11-21 Saturday", texts.get(2));
        assertEquals("2026-10-03 Saturday", texts.get(51));
        assertEquals("More", texts.get(texts.size() - 1));

        withText(sheet.requireView(), "More").performClick();
        idle();
        texts = texts(sheet.requireView());
        assertTrue(texts.containsAll(List.of("2026-10-02 Friday", "2026-10-01 Thursday")));
        // Once every draw is listed, "More" is gone and exactly 52 date rows remain.
        assertEquals(-1, texts.indexOf("More"));
        assertEquals(52, texts.stream().filter(text -> text.startsWith("2026-")).count());

        withText(sheet.requireView(), "2026-10-02 Friday").performClick();
        idle();
        // Picking a date closes the sheet and loads that draw: FIRST + 1 is draw 1, number 1001.
        assertNull(page.getChildFragmentManager().findFragmentByTag("drawTool"));
        texts = texts(page.requireView());
        assertTrue(texts.contains("1001"));
        assertTrue(texts.contains("2026-10-02 Friday"));

        sheet = openDates(page);
        withText(sheet.requireView(), "More").performClick();
        idle();
        // Reopened, the sheet marks the picked date with a check mark; it is among the two oldest,
        // so "More" is needed to see it.
        assertTrue(texts(sheet.requireView()).contains("\u2713 2026-10-02 Friday"));
        withText(sheet.requireView(), "Latest").performClick();
        idle();
        // "Latest" goes back to the newest draw, 1051.
        assertTrue(texts(page.requireView()).contains("1051"));
    }

    @Test
    public void sheetClosesOnScrimTapSwipeAndBack() throws Exception {
        fiftyTwoDraws();
        MainActivity activity = start();
        Fragment page = page(activity, 0);

        ((ViewGroup) openDates(page).requireView()).getChildAt(0).performClick();
        idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("drawTool"));

        // The second child carries the BottomSheetBehavior; moving it to hidden, as a swipe down
        // would, dismisses the sheet.
        View sheet = ((ViewGroup) openDates(page).requireView()).getChildAt(1);
        BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_HIDDEN);
        idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("drawTool"));

        assertNotNull(openDates(page));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("drawTool"));
        // Back closes only the sheet and leaves the activity running.
        assertTrue(!activity.isFinishing());
    }
}
