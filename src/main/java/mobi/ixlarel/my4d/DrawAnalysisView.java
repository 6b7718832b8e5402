/*
 * Loads a provider's draw documents from Firestore, runs them through DrawFrequency.analyze, and
 * shows the result as swipeable tabbed pages of bars, tables and a heat map, each page with an ad
 * footer. The constructor links a TabLayout to a ViewPager2 and starts load(). When the query
 * completes, it writes shared fields (result, loadedDraws, cached, failed) and calls
 * notifyDataSetChanged, so every page rebinds from those fields. A generation counter makes
 * results from superseded or disposed queries a no-op. Touch dispatch turns a downward pull from
 * the top of the current page into a call to the dismiss callback.
 */
package mobi.ixlarel.my4d;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Vertical layout: the tab strip sits on top and the pager fills the remaining height.
 */
final class DrawAnalysisView extends LinearLayout {
    private final String provider, game;
    private final Runnable dismissSheet;
    /**
     * Caps how many documents the query fetches; 0 or less fetches all of them. A value of 0 also
     * makes displayCount print "*" for every count.
     */
    private int drawLimit;
    private final ViewPager2 pager;
    private final TabLayoutMediator mediator;
    private final Pages adapter = new Pages();
    /**
     * Every holder the adapter creates is added here and only removed by dispose, so updateAds and
     * dispose reach every ad.
     */
    private final List<Page> adPages = new ArrayList<>();
    /**
     * loading is true while a query is outstanding and blocks a second load; failed records
     * whether the last completed query failed; cached is whether its snapshot came from the local
     * cache; disposed stops further loads and ad resumes.
     */
    private boolean adsResumed, loading, cached, failed, disposed;
    private boolean topThreeOnly;
    /**
     * Start point of the current touch gesture, used to measure slop and pull distance.
     */
    private float gestureX, gestureY;
    /**
     * True only when, at the down event, the current page's scroll content could not scroll
     * further up.
     */
    private boolean dismissFromTop;
    /**
     * 0 until the gesture passes touch slop, then 1 for horizontal or 2 for vertical, fixed for
     * the rest of the gesture.
     */
    private int gestureDirection;
    private int drawCount;
    private String range;
    private DrawFrequency.Result result;
    /**
     * Raw "numbers" values from the last successful load, kept so setTopThreeOnly can re-analyze
     * without a new query.
     */
    private List<Object> loadedDraws;
    /**
     * Incremented by each load, by setDrawLimit and by dispose; a completion listener applies its
     * data only if the value it captured is still current.
     */
    private int generation;

    DrawAnalysisView(Context context, String provider, String game, int drawLimit, boolean topThreeOnly, Runnable dismissSheet) {
        super(context);
        this.provider = provider;
        this.game = game;
        this.dismissSheet = dismissSheet;
        this.drawLimit = drawLimit;
        this.topThreeOnly = topThreeOnly;
        setOrientation(VERTICAL);
        TabLayout tabs = new TabLayout(context);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        tabParams.leftMargin = dp(24);
        tabParams.rightMargin = dp(24);
        addView(tabs, tabParams);
        pager = new ViewPager2(context);
        ((RecyclerView) pager.getChildAt(0)).setNestedScrollingEnabled(false);
        pager.setAdapter(adapter);
        // The page change alters which ad should run, so ad state is recomputed.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) { updateAds(); }
        });
        // Zero height with weight 1 lets the pager take all height left under the tabs.
        addView(pager, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        // Position 0 is frequency for every game; digit games then get position, overdue and
        // pattern (4 tabs), other games by range and gap trend (3 tabs). This order must match
        // getItemCount, the placements and the render branches in onBindViewHolder.
        mediator = new TabLayoutMediator(tabs, pager, (tab, position) ->
                tab.setText(position == 0 ? R.string.analysis_frequency
                        : !DrawFrequency.digitDraw(game) ? position == 1 ? R.string.analysis_by_range
                        : R.string.analysis_gap_trend : position == 1 ? R.string.analysis_position
                        : position == 2 ? R.string.analysis_overdue : R.string.analysis_pattern));
        mediator.attach();
        // The query is asynchronous, so pages first bind in the loading state.
        load();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // findViewHolderForAdapterPosition returns null when the current page is not laid out,
        // which leaves dismissFromTop false; otherwise the check uses the page's first child, the
        // NestedScrollView built in onBindViewHolder.
        if (action == MotionEvent.ACTION_DOWN) {
            gestureX = event.getX();
            gestureY = event.getY();
            gestureDirection = 0;
            RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
            View child = holder instanceof Page && ((Page) holder).frame.getChildCount() > 0 ? ((Page) holder).frame.getChildAt(0) : null;
            dismissFromTop = child != null && !child.canScrollVertically(-1);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            dismissFromTop = false;
        } else if (action == MotionEvent.ACTION_MOVE && gestureDirection == 0) {
            float dx = Math.abs(event.getX() - gestureX), dy = Math.abs(event.getY() - gestureY);
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.max(dx, dy) > slop) gestureDirection = dx > dy ? 1 : 2;
        }
        // A vertical pull from the top of the page content dismisses the sheet.
        if (action == MotionEvent.ACTION_MOVE && gestureDirection == 2 && dismissFromTop
                && event.getY() - gestureY > dp(72)) {
            // The flag is cleared before dismissing, and a cancel copy of the event is dispatched
            // so the pager and scroll view end their gesture. The threshold is a 72 dp downward
            // pull, for example 144 px at density 2; upward pulls never qualify.
            dismissFromTop = false;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            dismissSheet.run();
            return true;
        }
        // For every event except up and cancel, the parent is asked not to intercept, so a
        // vertical drag stays with this view and dismissal is decided here.
        boolean handled = super.dispatchTouchEvent(event);
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        return handled;
    }

    /**
     * The flag can be true only when DrawFrequency.supportsTopThree allows it for this provider
     * and game.
     */
    void setTopThreeOnly(boolean enabled) {
        topThreeOnly = enabled && DrawFrequency.supportsTopThree(provider, game);
        // Re-analysis happens only when a successful load has finished. During a load, the
        // completion listener reads topThreeOnly when it finishes, so the new value still applies.
        if (loadedDraws != null && !loading && !failed) {
            result = DrawFrequency.analyze(provider, game, loadedDraws, topThreeOnly);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bumping generation and clearing loading lets load() start at once; the older query's result
     * is then dropped by the generation check. After dispose, load() returns without querying.
     */
    void setDrawLimit(int limit) {
        if (drawLimit == limit) return;
        drawLimit = limit;
        generation++;
        loading = false;
        load();
    }

    private void load() {
        // Only one query runs at a time; a retry or repeat call during a load is ignored.
        if (loading || disposed) return;
        loading = true;
        failed = false;
        // Rebinding right away makes every page show the loading text.
        adapter.notifyDataSetChanged();
        // Captured by the listener below to detect whether a newer load or dispose happened
        // meanwhile.
        int current = ++generation;
        // Documents come from the provider's subcollection chosen by DrawFrequency.sourceGame,
        // sorted by document ID from highest to lowest, so a limit keeps the highest IDs.
        Query query = FirebaseFirestore.getInstance().collection("4dking").document(provider)
                .collection(DrawFrequency.sourceGame(provider, game))
                .orderBy(FieldPath.documentId(), Query.Direction.DESCENDING);
        if (drawLimit > 0) query = query.limit(drawLimit);
        query.get().addOnCompleteListener(task -> {
            // Ignore results of superseded or disposed loads.
            if (disposed || current != generation) return;
            loading = false;
            // On failure, loadedDraws and result keep their previous values, but pages show the
            // error because onBindViewHolder checks failed before the data.
            failed = !task.isSuccessful();
            if (!failed) {
                List<DocumentSnapshot> docs = task.getResult().getDocuments();
                List<Object> draws = new ArrayList<>();
                // Each entry is the raw "numbers" field, which Firestore returns as null for a
                // document without that field; the raw list is passed to DrawFrequency.analyze as
                // is.
                for (var doc : docs) draws.add(doc.get("numbers"));
                loadedDraws = draws;
                result = DrawFrequency.analyze(provider, game, draws, topThreeOnly);
                drawCount = docs.size();
                cached = task.getResult().getMetadata().isFromCache();
                // The range text runs from the last document's ID to the first's, that is from
                // lowest to highest; with no documents it is empty.
                range = docs.isEmpty() ? "" : docs.get(docs.size() - 1).getId() + " – " + docs.get(0).getId();
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * The resume and pause entry points only set adsResumed; which page's ad actually runs is
     * decided in updateAds.
     */
    void resumeAds() {
        adsResumed = true;
        updateAds();
    }

    void pauseAds() {
        adsResumed = false;
        updateAds();
    }

    /**
     * An ad runs only on the page that is attached and currently selected, and only while ads are
     * resumed and the view is not disposed; every other ad is paused. It is called on resume,
     * pause, page change, attach and bind.
     */
    private void updateAds() {
        for (Page page : adPages) {
            if (page.ad == null) continue;
            if (adsResumed && !disposed && page.itemView.isAttachedToWindow()
                    && page.getBindingAdapterPosition() == pager.getCurrentItem()) page.ad.resume();
            else page.ad.pause();
        }
    }

    /**
     * The generation bump turns any pending query completion into a no-op. Once disposed, load()
     * does nothing and updateAds never resumes.
     */
    void dispose() {
        disposed = true;
        generation++;
        mediator.detach();
        for (Page page : adPages) {
            if (page.ad != null) page.ad.destroy();
        }
        adPages.clear();
        pager.setAdapter(null);
    }

    private final class Pages extends RecyclerView.Adapter<Page> {
        /**
         * Four pages for digit games, three otherwise, matching the tab titles.
         */
        @Override public int getItemCount() { return DrawFrequency.digitDraw(game) ? 4 : 3; }

        /**
         * Each page root stacks a weighted frame for the analysis content over a wrap-content
         * footer that hosts the ad.
         */
        @Override public Page onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            FrameLayout frame = new FrameLayout(getContext());
            content.addView(frame, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
            FrameLayout adFrame = new FrameLayout(getContext());
            content.addView(adFrame, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            Page page = new Page(content, frame, adFrame);
            adPages.add(page);
            return page;
        }

        @Override public void onViewAttachedToWindow(Page page) {
            updateAds();
        }

        @Override public void onViewDetachedFromWindow(Page page) {
            // Only pausing happens here; resuming is left to updateAds once the page is attached
            // and selected.
            if (page.ad != null) page.ad.pause();
        }

        @Override public void onViewRecycled(Page page) {
            // The placement is cleared along with the ad so the next bind of this holder always
            // creates a fresh ad.
            if (page.ad != null) page.ad.destroy();
            page.ad = null;
            page.placement = null;
        }

        @Override public void onBindViewHolder(Page page, int position) {
            // Placement keys follow the same position mapping as the tab titles.
            String placement = position == 0 ? "analysis_frequency"
                    : !DrawFrequency.digitDraw(game) ? position == 1 ? "analysis_range" : "analysis_gap_trend"
                    : position == 1 ? "analysis_position" : position == 2 ? "analysis_overdue" : "analysis_pattern";
            // A new ad is made only when the holder's placement changes, so a rebind from
            // notifyDataSetChanged keeps the existing ad.
            if (!placement.equals(page.placement)) {
                if (page.ad != null) page.ad.destroy();
                page.placement = placement;
                page.ad = new ProviderNativeAd(page.footer, placement);
            }
            updateAds();
            // The page content is rebuilt from scratch on every bind inside a new
            // NestedScrollView. Its nested scrolling is off, and dispatchTouchEvent checks it to
            // see whether the page is at its top.
            page.frame.removeAllViews();
            NestedScrollView scroll = new NestedScrollView(getContext());
            scroll.setNestedScrollingEnabled(false);
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setPadding(dp(24), dp(12), dp(24), dp(24));
            scroll.addView(content);
            page.frame.addView(scroll, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            // States are checked in order: loading, failed, empty, then data.
            if (loading) {
                label(content, getContext().getString(R.string.analysis_loading));
                return;
            }
            if (failed) {
                label(content, getContext().getString(R.string.analysis_error));
                MaterialButton retry = new MaterialButton(getContext());
                retry.setText(R.string.retry);
                // Retry works because a failed load has already cleared loading.
                retry.setOnClickListener(button -> load());
                content.addView(retry);
                return;
            }
            // A missing result, or a result with zero occurrences, shows the empty message on
            // every tab.
            if (result == null || result.occurrences == 0) {
                label(content, getContext().getString(R.string.analysis_empty));
                return;
            }
            // The cached notice appears above whichever analysis page follows.
            if (cached) label(content, getContext().getString(R.string.analysis_cached));
            // Positions 1 to 3 hand off to the tab's renderer for digit or non-digit games;
            // position 0 falls through to the frequency bars below.
            if (position == 1) {
                if (DrawFrequency.digitDraw(game)) renderPositions(content);
                else renderRanges(content);
                return;
            }
            if (position == 2) {
                if (DrawFrequency.digitDraw(game)) renderOverdue(content);
                else renderGapTrend(content);
                return;
            }
            if (position == 3) {
                renderPatterns(content);
                return;
            }
            label(content, getContext().getString(R.string.analysis_frequency_note));
            // Starting at 1 keeps the bar maximum above zero. Each bar is scaled to the largest
            // count: with counts 12 and 6, the second bar is half full.
            int max = 1;
            for (int value : result.counts.values()) max = Math.max(max, value);
            for (var entry : result.counts.entrySet()) {
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(6), 0, dp(6));
                TextView number = circleNumber(String.valueOf(entry.getKey()));
                LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(dp(32), dp(32));
                numberParams.rightMargin = dp(8);
                row.addView(number, numberParams);
                LinearProgressIndicator bar = new LinearProgressIndicator(getContext());
                bar.setMax(max);
                bar.setProgress(entry.getValue());
                bar.setTrackThickness(dp(12));
                bar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                row.addView(bar, new LinearLayout.LayoutParams(0, dp(16), 1));
                TextView count = new TextView(getContext());
                count.setText(displayCount(entry.getValue()));
                count.setGravity(Gravity.END);
                row.addView(count, new LinearLayout.LayoutParams(dp(48), WRAP_CONTENT));
                // The row is read as one accessibility node with number and count, so its children
                // are hidden from accessibility services.
                row.setContentDescription(getContext().getString(R.string.analysis_bar, entry.getKey(), displayCount(entry.getValue())));
                row.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                number.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                count.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                content.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            }
        }
    }

    /**
     * frame holds the rebuilt analysis content and footer hosts the ad; ad and placement track
     * what the footer currently shows.
     */
    private static final class Page extends RecyclerView.ViewHolder {
        final FrameLayout frame, footer;
        ProviderNativeAd ad;
        String placement;

        Page(LinearLayout root, FrameLayout frame, FrameLayout footer) {
            super(root);
            this.frame = frame;
            this.footer = footer;
        }
    }

    private void renderPatterns(LinearLayout content) {
        label(content, getContext().getString(R.string.analysis_pattern_note));
        // By default patterns appear in the result map's own iteration order.
        List<String> patternOrder = new ArrayList<>(result.patterns.keySet());
        if (game.equals("4d")) {
            // For the game "4d" a fixed list of five patterns is used, and patterns absent from
            // the result show 0 through getOrDefault.
            patternOrder = Arrays.asList("ABCD", "AABC", "AABB", "AAAB", "AAAA");
        }
        int max = 1;
        // The maximum is taken over every pattern in the result, including any outside the fixed
        // list.
        for (int value : result.patterns.values()) max = Math.max(max, value);
        for (String pattern : patternOrder) {
            int count = result.patterns.getOrDefault(pattern, 0);
            // Only the five listed keys get a meaning; other patterns are labelled with the key
            // alone.
            String meaning = switch (pattern) {
                case "ABCD" -> getContext().getString(R.string.pattern_different);
                case "AABC" -> getContext().getString(R.string.pattern_pair);
                case "AABB" -> getContext().getString(R.string.pattern_two_pairs);
                case "AAAB" -> getContext().getString(R.string.pattern_triple);
                case "AAAA" -> getContext().getString(R.string.pattern_four);
                default -> "";
            };
            label(content, meaning.isEmpty() ? pattern : pattern + " · " + meaning);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearProgressIndicator bar = new LinearProgressIndicator(getContext());
            bar.setMax(max);
            bar.setProgress(count);
            bar.setTrackThickness(dp(12));
            bar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            row.addView(bar, new LinearLayout.LayoutParams(0, dp(24), 1));
            TextView text = new TextView(getContext());
            text.setText(displayCount(count));
            text.setGravity(Gravity.END);
            row.addView(text, new LinearLayout.LayoutParams(dp(48), WRAP_CONTENT));
            content.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
    }

    private void renderGapTrend(LinearLayout content) {
        label(content, getContext().getString(R.string.analysis_trend_note));
        // Header and rows use the same weights (1, 1.4, 0.8, 0.8) so their columns line up.
        LinearLayout header = new LinearLayout(getContext());
        gapText(header, getContext().getString(R.string.analysis_number), 1);
        gapText(header, getContext().getString(R.string.analysis_frequency), 1.4f);
        gapText(header, getContext().getString(R.string.analysis_gap), .8f);
        gapText(header, getContext().getString(R.string.analysis_trend), .8f);
        content.addView(header, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        for (var entry : result.trends.entrySet()) {
            DrawFrequency.Trend trend = entry.getValue();
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(6), 0, dp(6));
            numberColumn(row, String.valueOf(entry.getKey()), 1, false);
            gapText(row, displayCount(trend.frequency), 1.4f);
            gapText(row, String.valueOf(trend.gap), .8f);
            AppCompatImageView arrow = new AppCompatImageView(getContext());
            arrow.setImageResource(R.drawable.ic_trend_arrow);
            // A positive direction rotates the arrow by -90 degrees and tints it green, a negative
            // one by 90 degrees in red; zero leaves it unrotated in amber.
            arrow.setRotation(trend.direction > 0 ? -90 : trend.direction < 0 ? 90 : 0);
            arrow.setImageTintList(ColorStateList.valueOf(trend.direction > 0
                    ? Color.rgb(0, 170, 70) : trend.direction < 0 ? Color.rgb(230, 40, 40) : Color.rgb(255, 193, 7)));
            arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            row.addView(arrow, new LinearLayout.LayoutParams(0, dp(24), .8f));
            int description = trend.direction > 0 ? R.string.analysis_trend_up
                    : trend.direction < 0 ? R.string.analysis_trend_down : R.string.analysis_trend_flat;
            row.setContentDescription(getContext().getString(R.string.analysis_trend_row,
                    entry.getKey(), displayCount(trend.frequency), trend.gap,
                    getContext().getString(description)));
            row.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            // The row's description already states all values, so each child is hidden from
            // accessibility services.
            for (int i = 0; i < row.getChildCount(); i++)
                row.getChildAt(i).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            content.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
    }

    private void renderRanges(LinearLayout content) {
        label(content, getContext().getString(R.string.analysis_range_distribution));
        int max = 1;
        for (int value : result.ranges.values()) max = Math.max(max, value);
        for (var entry : result.ranges.entrySet()) {
            // Key 0 is labelled "00"; any other key k becomes a two-digit span k to k+9, so 10
            // gives "10–19" and 40 gives "40–49".
            String label = entry.getKey() == 0 ? "00"
                    : String.format(Locale.ROOT, "%02d–%02d", entry.getKey(), entry.getKey() + 9);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(8), 0, dp(8));
            TextView range = new TextView(getContext());
            range.setText(label);
            range.setTextSize(16);
            row.addView(range, new LinearLayout.LayoutParams(dp(72), WRAP_CONTENT));
            LinearProgressIndicator bar = new LinearProgressIndicator(getContext());
            bar.setMax(max);
            bar.setProgress(entry.getValue());
            bar.setTrackThickness(dp(12));
            bar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            row.addView(bar, new LinearLayout.LayoutParams(0, dp(16), 1));
            TextView count = new TextView(getContext());
            count.setText(displayCount(entry.getValue()));
            count.setGravity(Gravity.END);
            row.addView(count, new LinearLayout.LayoutParams(dp(40), WRAP_CONTENT));
            row.setContentDescription(getContext().getString(R.string.analysis_range_count,
                    label, displayCount(entry.getValue())));
            row.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            range.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            count.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            content.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
    }

    private void renderOverdue(LinearLayout content) {
        label(content, getContext().getString(R.string.analysis_overdue_note));
        // Header weights 1, 1.2 and 1.4 match the number, text and bar columns of each row.
        LinearLayout header = new LinearLayout(getContext());
        gapText(header, getContext().getString(R.string.analysis_number), 1);
        gapText(header, getContext().getString(R.string.analysis_last_seen), 1.2f);
        gapText(header, getContext().getString(R.string.analysis_gap), 1.4f);
        content.addView(header, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // Every bar is scaled to the first entry's draw count, with a floor of 1.
        int max = result.overdue.isEmpty() ? 1 : Math.max(1, result.overdue.get(0).draws);
        for (var gap : result.overdue) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(6), 0, dp(6));
            numberColumn(row, gap.number, 1, false);
            gapText(row, getContext().getString(R.string.analysis_gap_draws, displayCount(gap.draws)), 1.2f);
            LinearProgressIndicator bar = new LinearProgressIndicator(getContext());
            bar.setMax(max);
            bar.setProgress(gap.draws);
            bar.setTrackThickness(dp(12));
            bar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            row.addView(bar, new LinearLayout.LayoutParams(0, dp(16), 1.4f));
            content.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
    }

    /**
     * Auto-sizing shrinks text from 16 sp down to 10 sp in 1 sp steps so it fits the fixed-size
     * circle; fill and text colours come from the theme's primary-container pair.
     */
    private TextView circleNumber(String number) {
        TextView text = new TextView(getContext());
        text.setText(number);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setPadding(dp(3), 0, dp(3), 0);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(text, 10, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimaryContainer));
        text.setBackground(circle);
        text.setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnPrimaryContainer));
        return text;
    }

    private void numberColumn(LinearLayout row, String number, float weight, boolean marginAll) {
        FrameLayout cell = new FrameLayout(getContext());
        // Numbers longer than two characters get a 52 dp circle, others 32 dp; the cell is at
        // least 40 dp tall so it matches heatCell rows.
        int size = dp(number.length() > 2 ? 52 : 32);
        cell.addView(
                circleNumber(number),
                new FrameLayout.LayoutParams(size, size, marginAll ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Math.max(dp(40), size), weight);
        // With marginAll, the circle is centred and the cell gets the same 1 dp margins as heat
        // cells, so the digit column aligns with the grid.
        if (marginAll) params.setMargins(dp(1), dp(1), dp(1), dp(1));
        row.addView(cell, params);
    }

    /**
     * Zero width with a weight makes columns share the row in proportion to their weights.
     */
    private void gapText(LinearLayout row, String text, float weight) {
        TextView value = new TextView(getContext());
        value.setText(text);
        value.setTextSize(14);
        value.setPadding(0, dp(4), dp(8), dp(4));
        row.addView(value, new LinearLayout.LayoutParams(0, WRAP_CONTENT, weight));
    }

    private void renderPositions(LinearLayout content) {
        label(content, getContext().getString(R.string.analysis_position_note));
        int max = 1;
        // result.positions holds one array per position, indexed by digit 0 to 9; the largest cell
        // over all of them, at least 1, sets full colour.
        for (int[] counts : result.positions) for (int count : counts) max = Math.max(max, count);
        int low = MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface);
        int high = MaterialColors.getColor(this, androidx.appcompat.R.attr.colorPrimary);
        LinearLayout header = new LinearLayout(getContext());
        heatCell(header, getContext().getString(R.string.analysis_digit_axis), low);
        // One header column per position, labelled by ordinal and aligned with the heat cells
        // below.
        for (int i = 1; i <= result.positions.size(); i++) heatCell(header, ordinal(i), low);
        content.addView(header, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        for (int digit = 0; digit < 10; digit++) {
            LinearLayout row = new LinearLayout(getContext());
            numberColumn(row, String.valueOf(digit), 1, true);
            for (int column = 0; column < result.positions.size(); column++) {
                int value = result.positions.get(column)[digit];
                TextView cell = heatCell(row, displayCount(value),
                        ColorUtils.blendARGB(low, high, value / (float) max));
                cell.setContentDescription(getContext().getString(R.string.analysis_position_cell,
                        digit, ordinal(column + 1), displayCount(value)));
            }
            content.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
        label(content, getContext().getString(R.string.analysis_heat_legend));
    }

    private TextView heatCell(LinearLayout row, String text, int color) {
        // The alpha is forced opaque because ColorUtils.calculateContrast needs an opaque
        // background; the text then takes whichever of white or black contrasts more.
        int surface = ColorUtils.setAlphaComponent(color, 255);
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setMaxLines(1);
        cell.setBackgroundColor(surface);
        cell.setTextColor(ColorUtils.calculateContrast(Color.WHITE, surface)
                > ColorUtils.calculateContrast(Color.BLACK, surface) ? Color.WHITE : Color.BLACK);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cell, 10, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1);
        params.setMargins(dp(1), dp(1), dp(1), dp(1));
        row.addView(cell, params);
        return cell;
    }

    private String ordinal(int value) {
        // For Chinese locales a string resource formats the ordinal; every other locale gets
        // English suffixes.
        if (getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh"))
            return getContext().getString(R.string.analysis_position_ordinal, value);
        // Values ending in 11 to 13 take "th", otherwise the last digit decides: 1 gives 1st, 12
        // gives 12th, 22 gives 22nd and 113 gives 113th.
        String suffix = value % 100 >= 11 && value % 100 <= 13 ? "th"
                : switch (value % 10) { case 1 -> "st"; case 2 -> "nd"; case 3 -> "rd"; default -> "th"; };
        return value + suffix;
    }

    private void label(LinearLayout content, String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setPadding(0, dp(4), 0, dp(4));
        content.addView(label);
    }

    private String displayCount(int value) {
        // With drawLimit 0 every count shown by the pages is replaced by "*", while bars still use
        // the real values.
        return drawLimit == 0 ? "*" : String.valueOf(value);
    }

    private int dp(int value) {
        // Converts density-independent pixels to rounded pixels, for example 24 dp at density 2.75
        // becomes 66 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
