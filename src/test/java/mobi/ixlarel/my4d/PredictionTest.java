/*
 * Runs the prediction sheet inside MainActivity against seeded Magnum draws and checks what its
 * ball row shows. A free user sees placeholders and a native ad, and a mode button first raises an
 * unlock prompt; the result appears only after its positive button is pressed. A premium user gets
 * no ad and no prompt, and each mode button shows its result at once.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J6: the draw prediction sheet, its modes, the rewarded-ad prompt and the help link. */
public class PredictionTest extends AppHarness {
    /**
     * Each 4D draw holds two numbers and each Life draw ten balls, of which only the first eight
     * count toward the frequencies.
     */
    private static final String DRAWS = "{'4dking/magnum/4d/2026-12-10': {'numbers': ['9012', '3456']},"
            + " '4dking/magnum/4d/2026-12-13': {'numbers': ['1234', '5678']},"
            + " '4dking/magnum/life/2026-12-08': {'numbers': ['1', '2', '3', '4', '5', '6', '7', '8', '9', '10']},"
            + " '4dking/magnum/life/2026-12-11': {'numbers': ['3', '12', '23', '34', '35', '36', '37', '38', '1', '2']}}";

    /**
     * Reads the ball row's texts in order, placeholders included.
     */
    private static List<String> balls(View sheet) {
        return texts(sheet.findViewById(R.id.prediction_numbers));
    }

    @Test
    public void digitPredictionAfterTheRewardedAd() throws Exception {
        draws(DRAWS);
        MainActivity activity = start();
        // With index 0 the sheet is the 4D one, as its title confirms.
        View sheet = openTool(activity, R.id.draw_prediction, 0).requireView();
        assertTrue(texts(sheet).contains("Prediction - 4D"));
        // Before any mode runs, each of the four positions shows a question mark.
        assertEquals(Arrays.asList("?", "?", "?", "?"), balls(sheet));
        assertNotNull(find(sheet, NativeAdView.class));

        sheet.findViewById(R.id.prediction_recursive).performClick();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Unlock this prediction"));
        // The prediction only appears after the prompt's positive button is pressed.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The later draw's numbers come first, so the groups are 1234, 5678, 9012 and 3456, and
        // their diagonal gives 1, 6, 1, 6.
        assertEquals(Arrays.asList("1", "6", "1", "6"), balls(sheet));

        sheet.findViewById(R.id.prediction_algorithms_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReferenceInfoActivity.class.getName(), help.getComponent().getClassName());
        // The help link opens the algorithms page, which means the disclaimers flag is absent or
        // false.
        assertTrue(!help.getBooleanExtra(ReferenceInfoActivity.DISCLAIMERS, false));
    }

    @Test
    public void premiumBallPredictionForEachMode() throws Exception {
        draws(DRAWS);
        MainActivity activity = start();
        // Premium is set before the sheet opens, so no ad view is built and no unlock prompt
        // appears.
        premium(activity);
        View sheet = openTool(activity, R.id.draw_prediction, 2).requireView();
        assertEquals(8, balls(sheet).size());
        assertNull(find(sheet, NativeAdView.class));
        // Ball 3 came up twice, the others of the first eight balls of each draw once.
        List<List<String>> expected = List.of(List.of("1", "2", "3", "4", "5", "6", "7", "8"),
                List.of("1", "2", "4", "5", "6", "7", "8", "12"),
                List.of("4", "5", "6", "7", "8", "12", "23", "34"));
        // In the second draw, 1 and 2 are its ninth and tenth balls and are not counted. Recursive
        // lists 3 among the others because the result is ascending, dynamic drops 3 and keeps the
        // eight lowest once-drawn balls, and integrate starts after 3, 1 and 2.
        int[] buttons = {R.id.prediction_recursive, R.id.prediction_dynamic, R.id.prediction_integrate};
        for (int mode = 0; mode < buttons.length; mode++) {
            sheet.findViewById(buttons[mode]).performClick();
            idle();
            assertEquals(expected.get(mode), balls(sheet));
        }
    }
}
