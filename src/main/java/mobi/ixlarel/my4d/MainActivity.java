/*
 * Hosts the provider tabs in a ViewPager2 and a navigation drawer that launches the secondary
 * screens. Back opens the hidden drawer, and when the drawer is visible it finishes the task. On
 * API 33 and later, an overlay-priority back callback is registered while the drawer is open and
 * removed through removeDrawerBackCallback when it closes or the activity is destroyed.
 * Notification extras, from launch or a new intent, select a tab and pass game and date to it
 * through a fragment result keyed by provider index.
 */
package mobi.ixlarel.my4d;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MainActivity extends AppCompatActivity {
    /**
     * Unregisters the API 33 callback; null when none is registered. Only clearDrawerBackCallback
     * runs it, and it nulls the field so it never runs twice.
     */
    private Runnable removeDrawerBackCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        DrawerLayout drawer = findViewById(R.id.drawer);
        findViewById(R.id.open_drawer).setOnClickListener(
                view -> drawer.openDrawer(GravityCompat.START));
        NavigationView navigation = findViewById(R.id.navigation);
        navigation.getMenu().findItem(R.id.nav_debug).setVisible(false);
        View header = navigation.getHeaderView(0);
        View headerContent = header.findViewById(R.id.nav_header_content);
        // The layout's top padding is captured once, so each insets pass adds bars.top to the
        // original value instead of stacking on the last result.
        int headerPadding = headerContent.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(navigation, (view, insets) -> {
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            headerContent.setPadding(
                    headerPadding, bars.top + headerPadding, headerPadding, headerPadding);
            view.setPadding(bars.left, 0, bars.right, bars.bottom);
            // CONSUMED stops these insets reaching the drawer's children, since the header and
            // drawer padding already account for them.
            return WindowInsetsCompat.CONSUMED;
        });
        // Requests a first dispatch so the padding applies without waiting for another insets
        // change.
        ViewCompat.requestApplyInsets(navigation);

        // The drawer closes for every item; an unhandled id returns false, so that item is not
        // shown as selected.
        navigation.setNavigationItemSelectedListener(item -> {
            drawer.closeDrawer(GravityCompat.START);
            if (item.getItemId() == R.id.nav_hot_apps) {
                startActivity(new Intent(this, HotAppsActivity.class));
                return true;
            }
            if (item.getItemId() == R.id.nav_about_algorithms
                    || item.getItemId() == R.id.nav_disclaimers) {
                // Both items open one screen, and the boolean extra is true only for disclaimers.
                startActivity(new Intent(this, ReferenceInfoActivity.class)
                        .putExtra(ReferenceInfoActivity.DISCLAIMERS,
                                item.getItemId() == R.id.nav_disclaimers));
                return true;
            }
            if (item.getItemId() == R.id.nav_premium) {
                startActivity(new Intent(this, PremiumActivity.class));
                return true;
            }
            if (item.getItemId() == R.id.nav_about) {
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            }
            return false;
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // isDrawerVisible is also true while the drawer is partly dragged, so back exits
                // in that state too.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    finishAndRemoveTask();
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });


        // OnBackInvokedDispatcher exists only from API 33, so the drawer-open exit callback is
        // wired only there.
        if (Build.VERSION.SDK_INT >= 33) {
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Posted, then rechecked, so a drawer closed quickly or a finishing activity
                    // does not get a stale callback. Clearing first avoids a duplicate
                    // registration if onDrawerOpened fires again.
                    drawer.post(() -> {
                        if (!isDestroyed() && !isFinishing() && drawer.isDrawerVisible(GravityCompat.START)) {
                            clearDrawerBackCallback();
                            removeDrawerBackCallback = Api33.registerExit(MainActivity.this);
                        }
                    });
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    clearDrawerBackCallback();
                }
            });
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ViewPager2 pages = findViewById(R.id.provider_pages);
        pages.setAdapter(new ProviderPagerAdapter(this));
        TabLayout tabs = findViewById(R.id.provider_tabs);
        new TabLayoutMediator(tabs, pages,
                (tab, position) -> tab.setText(ProviderCatalog.displayName(this, position))).attach();
        // Only on a fresh start; after recreation the restored state stands, and the old launch
        // intent is not replayed.
        if (savedInstanceState == null) openNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        openNotification(intent);
    }

    private void openNotification(Intent intent) {
        DrawNotificationTarget target = DrawNotificationTarget.parse(
                intent.getStringExtra("provider"),
                intent.getStringExtra("game"),
                intent.getStringExtra("date"),
                intent.getStringExtra("path"));
        // A null target means the extras did not form one, and the screen is left as it is.
        if (target == null) return;
        ((DrawerLayout) findViewById(R.id.drawer)).closeDrawer(GravityCompat.START);
        ((ViewPager2) findViewById(R.id.provider_pages)).setCurrentItem(target.provider, false);
        Bundle result = new Bundle();
        result.putString("game", target.game);
        result.putString("date", target.date);
        // The provider index in the key means only that provider's tab listener receives the game
        // and date.
        getSupportFragmentManager().setFragmentResult(
                "notificationDraw:" + target.provider, result);
    }

    private void clearDrawerBackCallback() {
        if (removeDrawerBackCallback != null) {
            removeDrawerBackCallback.run();
        }
        removeDrawerBackCallback = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consent gathering is called on every resume, not just the first.
        AdConsent.get(this).gather(this);
    }

    @Override
    protected void onDestroy() {
        // Removes any registered API 33 callback before the activity goes away.
        clearDrawerBackCallback();
        super.onDestroy();
    }

    @RequiresApi(33)
    private static class Api33 {
        static Runnable registerExit(MainActivity activity) {
            OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
            // The callback finishes the task directly; PRIORITY_OVERLAY puts it ahead of
            // default-priority callbacks. The returned Runnable unregisters this same callback
            // instance from the same dispatcher.
            OnBackInvokedCallback callback = activity::finishAndRemoveTask;
            dispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
            return () -> dispatcher.unregisterOnBackInvokedCallback(callback);
        }
    }
}
