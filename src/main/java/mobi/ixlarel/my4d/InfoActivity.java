/*
 * Base for simple info screens built in code. setup must run after super.onCreate and before
 * paragraph, since it sets the layout and assigns content. paragraph appends full-width text views
 * to content in call order.
 */
package mobi.ixlarel.my4d;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;

abstract class InfoActivity extends AppCompatActivity {
    LinearLayout content;

    void setup(int titleRes) {
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_info);
        // Pads page_root by the system bars after enabling edge-to-edge, and returns the insets
        // unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.page_root), (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        MaterialToolbar toolbar = findViewById(R.id.page_toolbar);
        toolbar.setTitle(titleRes);
        toolbar.setNavigationOnClickListener(view -> finish());
        content = findViewById(R.id.page_content);
    }

    /**
     * size is passed to setTextSize(float), so it is in sp, while the 16 vertical padding is raw
     * pixels; content is null until setup runs.
     */
    TextView paragraph(CharSequence text, int size) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setPadding(0, 16, 0, 16);
        content.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
