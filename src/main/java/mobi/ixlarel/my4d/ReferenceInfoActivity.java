/*
 * Shows either the disclaimers or the algorithm notes, chosen by an intent flag, by replacing the
 * view that wraps the inherited content inside page_root with the chosen layout.
 */
package mobi.ixlarel.my4d;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ReferenceInfoActivity extends InfoActivity {
    /**
     * Intent extra key; when it is absent the flag reads false and the algorithm page is shown.
     */
    static final String DISCLAIMERS = "disclaimers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean disclaimers = getIntent().getBooleanExtra(DISCLAIMERS, false);
        setup(disclaimers ? R.string.nav_disclaimers : R.string.nav_about_algorithms);

        LinearLayout parent = findViewById(R.id.page_root);
        View oldContent = (View) content.getParent();
        // The old slot is kept so the new page takes the same position among siblings.
        int index = parent.indexOfChild(oldContent);
        parent.removeView(oldContent);

        View newContent = getLayoutInflater().inflate(
                disclaimers ? R.layout.fragment_disclaimers : R.layout.fragment_about_algorithms,
                parent,
                false
        );

        // Height 0 with weight 1 lets the page take up the leftover space.
        parent.addView(newContent, index, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));
    }
}
