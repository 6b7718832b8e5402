/*
 * Opens the analysis sheet for a digit game and a ball game from fixed draw data and reads what
 * each pager page shows. Bars and trends are checked through content descriptions, and tables
 * through shown texts. Pages are reached through analysisPage, which moves the ViewPager2, lays it
 * out and takes the page's view holder. Slider taps go through tapAll. The last test checks that
 * the "all draws" step of the slider is held back behind a prompt unless premium is active.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J5: the draw analysis sheet of a game, its pages, the draw-count slider and the top-three switch. */
public class AnalysisTest extends AppHarness {
    /**
     * Two draws of a four-digit game and two of a ball game, keyed by provider path, game and
     * date; draws turns the single quotes into double quotes.
     */
    private static final String DRAWS = "{'4dking/magnum/4d/2026-12-10': {'numbers': ['1123', '4567', '8888', '0000']},"
            + " '4dking/magnum/4d/2026-12-13': {'numbers': ['1123', '1230', '9999', '5555']},"
            + " '4dking/magnum/life/2026-12-08': {'numbers': ['1', '2', '3', '4', '5', '6', '7', '8', '9', '10']},"
            + " '4dking/magnum/life/2026-12-11': {'numbers': ['3', '12', '23', '34', '35', '36', '37', '38', '1', '2']}}";

    /** The shown page of the analysis pager after moving to position. */
    private static View analysisPage(Fragment sheet, int position) {
        ViewPager2 pager = find(sheet.requireView(), ViewPager2.class);
        pager.setCurrentItem(position, false);
        idle();
        // Robolectric performs no layout by itself; without this fixed 1080 by 1920 measure and
        // layout, findViewHolderForAdapterPosition returns null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        idle();
        // ViewPager2's first child is its internal RecyclerView, which holds one view holder per
        // page.
        return ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user's tap on the slider's last step ("all"). */
    private static void tapAll(Slider slider) {
        // The right end of the track, inside the side padding, at half the height, is where the
        // last step sits.
        float x = slider.getWidth() - slider.getTrackSidePadding();
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 10 ms apart form a tap rather than a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void digitGameHasFrequencyPositionOverdueAndPatternPages() throws Exception {
        draws(DRAWS);
        Fragment sheet = openTool(start(), R.id.draw_analysis, 0);
        assertTrue(texts(sheet.requireView()).contains("Analysis · 4D"));
        TabLayout tabs = find(sheet.requireView(), TabLayout.class);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Pattern", tabs.getTabAt(3).getText());
        View frequency = analysisPage(sheet, 0);
        List<String> bars = descriptions(frequency);
        // Worked counts: digit 1 appears twice in each 1123 and once in 1230, giving 5; 8888 gives
        // four 8s; 1123, 1123 and 1230 give three 2s.
        assertTrue(bars.toString(), bars.containsAll(List.of("1 came up 5 times", "8 came up 4 times",
                "2 came up 3 times")));
        // The frequency page carries its own native ad.
        assertNotNull(find(frequency, NativeAdView.class));
        assertTrue(descriptions(analysisPage(sheet, 1))
                .contains("Digit 1 in the 1st position: 3 times"));
        // Overdue distance counts draws back from the newest: 1123 is in the newest draw (0) and
        // 4567 is only in the older one (1).
        assertTrue(texts(analysisPage(sheet, 2)).containsAll(List.of("4567", "1 draws ago", "1123", "0 draws ago")));
        List<String> patterns = texts(analysisPage(sheet, 3));
        // Each pattern's count is the text shown right after its label: 1123 twice gives AABC 2,
        // and 8888, 0000, 9999 and 5555 give AAAA 4.
        assertEquals("2", patterns.get(patterns.indexOf("AABC · one pair") + 1));
        assertEquals("4", patterns.get(patterns.indexOf("AAAA · four of a kind") + 1));

        MaterialSwitch topThree = find(sheet.requireView(), MaterialSwitch.class);
        topThree.performClick();
        idle();
        // With only the first three numbers of each draw, 5555 drops out and 5 comes only from
        // 4567, so its count falls from 5 to 1.
        assertTrue(descriptions(analysisPage(sheet, 0)).contains("5 came up 1 times"));
    }

    @Test
    public void ballGameHasFrequencyRangeAndGapTrendPages() throws Exception {
        draws(DRAWS);
        Fragment sheet = openTool(start(), R.id.draw_analysis, 2);
        assertTrue(texts(sheet.requireView()).contains("Analysis · Magnum Life"));
        TabLayout tabs = find(sheet.requireView(), TabLayout.class);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Gap trend", tabs.getTabAt(2).getText());
        assertTrue(descriptions(analysisPage(sheet, 0)).contains("3 came up 2 times"));
        assertTrue(descriptions(analysisPage(sheet, 1))
                .containsAll(List.of("01–10: 13 balls", "31–40: 5 balls")));
        List<String> trends = descriptions(analysisPage(sheet, 2));
        // Ball 3 is in both draws (steady), ball 12 only in the newest (rising), and ball 4 only
        // in the older one (falling).
        assertTrue(trends.toString(), trends.containsAll(List.of("Ball 3: 2 times, 0 draws ago, steady",
                "Ball 12: 1 times, 0 draws ago, rising", "Ball 4: 1 times, 1 draws ago, falling")));
    }

    @Test
    public void allDrawsNeedARewardedAdUnlessPremium() throws Exception {
        draws(DRAWS);
        MainActivity activity = start();
        Fragment sheet = openTool(activity, R.id.draw_analysis, 0);
        Slider slider = find(sheet.requireView(), Slider.class);
        tapAll(slider);
        // Without premium the tap does not move the slider; it stays at step 0 and a prompt opens
        // instead.
        assertEquals(0f, slider.getValue(), 0f);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView())
                .contains(activity.getString(R.string.analysis_all_ad_prompt)));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the prompt moves the slider to its last step, 3.
        assertEquals(3f, slider.getValue(), 0f);
        assertTrue(descriptions(analysisPage(sheet, 0)).contains("1 came up * times"));

        premium(activity);
        // The old sheet must go before opening again, or the "drawTool" look-up could return it
        // instead of the new sheet.
        sheet.getParentFragmentManager().beginTransaction().remove(sheet).commitNow();
        Fragment premiumSheet = openTool(activity, R.id.draw_analysis, 0);
        Slider premiumSlider = find(premiumSheet.requireView(), Slider.class);
        tapAll(premiumSlider);
        // With premium the same tap reaches step 3 directly, with no prompt.
        assertEquals(3f, premiumSlider.getValue(), 0f);
        assertTrue(descriptions(analysisPage(premiumSheet, 0)).contains("1 came up * times"));
    }
}
