/*
 * A DrawerLayout that does not react to the Back key itself. Both key-down and key-up return false
 * for Back, reporting the event as unhandled so it passes on, and DrawerLayout's own close-on-Back
 * logic never runs. Every other key goes to DrawerLayout as usual.
 */
package mobi.ixlarel.my4d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationDrawerLayout extends DrawerLayout {
    public NavigationDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checked in both onKeyDown and onKeyUp, since handling either half would let the drawer
        // act on Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }
}
