/*
 * Seeds two draws for one provider, starts the main activity and checks that it has one tab per
 * provider name, each labelled with its display name. It then checks that the first page's texts
 * hold the later draw's id, numbers and jackpot and leave out the earlier draw's number.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppHarness {
    @Test
    public void mainActivityShowsNineProviderTabsAndTheFirstPageDraw() throws Exception {
        draws("{'4dking/magnum/4d/2026-12-12': {'id': '5122/26', 'numbers': ['0000']},"
                + " '4dking/magnum/4d/2026-12-13': {'id': '5123/26', 'numbers': ['4821', '0937', '6650',"
                + " '1204'], 'jackpot': ['8,433,102.55']}}");
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.provider_tabs);
        assertEquals(ProviderCatalog.NAMES.length, tabs.getTabCount());
        for (int index = 0; index < tabs.getTabCount(); index++) {
            assertEquals(ProviderCatalog.displayName(activity, index), tabs.getTabAt(index).getText());
        }
        View page = page(activity, 0).requireView();
        List<String> texts = texts(page);
        assertTrue(texts.contains("Magnum"));
        assertTrue(texts.contains("Draw no. 5123/26"));
        // List.contains needs an entry equal to 8,433,102, so the seeded 8,433,102.55 must be
        // shown without its cents.
        assertTrue(texts.containsAll(List.of("4821", "0937", "6650", "1204", "8,433,102")));
        // 0000 occurs only in the earlier draw, so its absence shows that the page skips that
        // draw.
        assertTrue(!texts.contains("0000"));
        assertTrue(activity.getApplication() instanceof DrawApplication);
    }
}
