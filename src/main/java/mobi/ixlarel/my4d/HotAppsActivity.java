/*
 * Lists a fixed set of apps with icon and name, and opens each one's store page when its row is
 * tapped. It reuses InfoActivity.setup for toolbar and insets, then replaces the parent of content
 * with an inflated page at the same position in page_root. APPS, APP_NAMES and APP_ICONS are
 * parallel arrays read with one index.
 */
package mobi.ixlarel.my4d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HotAppsActivity extends InfoActivity {
    /**
     * Package ids; entry i pairs with APP_NAMES[i] and APP_ICONS[i], so the three arrays must keep
     * the same order, and the other two at least as long as this one, which drives the loop.
     */
    private static final String[] APPS = {
            "mobi.ixlarel.earthquake", "mobi.ixlarel.horoscope", "com.aesalert",
            "com.myvisualtraffic", "mobi.ixlarel.quote", "mobi.ixlarel.zodiac",
            "mobi.ixlarel.sign", "mobi.ixlarel.auspicious"};
    private static final int[] APP_NAMES = {
            R.string.hot_app_earthquake_name, R.string.hot_app_horoscope_name,
            R.string.hot_app_awas_name, R.string.hot_app_traffic_name,
            R.string.hot_app_quote_name, R.string.hot_app_zodiac_name,
            R.string.hot_app_sign_name, R.string.hot_app_auspicious_name};
    private static final int[] APP_ICONS = {
            R.drawable.hot_app_earthquake, R.drawable.hot_app_horoscope,
            R.drawable.hot_app_awas, R.drawable.hot_app_traffic,
            R.drawable.hot_app_quote, R.drawable.hot_app_zodiac,
            R.drawable.hot_app_sign, R.drawable.hot_app_auspicious};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup(R.string.nav_hot_apps);
        LinearLayout root = findViewById(R.id.page_root);
        View placeholder = (View) content.getParent();
        // The placeholder's position is kept so the new page takes exactly its slot among
        // page_root's children.
        int index = root.indexOfChild(placeholder);
        root.removeView(placeholder);
        View page = getLayoutInflater().inflate(
                R.layout.fragment_hot_apps, root, false);
        // Height 0 with weight 1 makes the page fill the vertical space left by its siblings.
        root.addView(page, index, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout apps = page.findViewById(R.id.hot_apps_list);
        for (int appIndex = 0; appIndex < APPS.length; appIndex++) {
            // Copied into a local because appIndex changes each pass, and the click lambda needs
            // this row's package.
            String app = APPS[appIndex];
            View row = getLayoutInflater().inflate(
                    R.layout.item_hot_app, apps, false);
            ((ImageView) row.findViewById(R.id.hot_app_icon))
                    .setImageResource(APP_ICONS[appIndex]);
            ((TextView) row.findViewById(R.id.hot_app_name))
                    .setText(APP_NAMES[appIndex]);
            row.setOnClickListener(view -> openPlayStore(app));
            apps.addView(row);
        }
    }

    /**
     * Tries the market: scheme first; if no app handles it, falls back to the web store URL, and
     * only if that also has no handler shows a short toast.
     */
    private void openPlayStore(String app) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app)));
        } catch (ActivityNotFoundException ignored) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
            } catch (ActivityNotFoundException ignoredAgain) {
                Toast.makeText(this, R.string.about_no_handler,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
