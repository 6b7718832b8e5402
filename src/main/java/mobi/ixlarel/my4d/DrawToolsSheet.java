/*
 * Shows a full-screen bottom sheet fragment, built entirely in code, in one of four shapes chosen
 * from its arguments: a draw analysis panel with a lookback slider, a prediction panel with a
 * native ad slot, a paged list of draw dates, or a placeholder with a close button. create packs
 * the arguments, and onCreateView branches on the title resource and the date-picker flag to build
 * the matching tree over a tappable scrim. The date list pages through Firestore fifty documents
 * at a time and hands the pick to the parent through the "drawDate" fragment result. Premium
 * status gates the all-draws range and the prediction modes, offering a rewarded ad otherwise, and
 * the lifecycle callbacks pause, resume and release the ads, dialogs and views the sheet holds.
 */
package mobi.ixlarel.my4d;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

public class DrawToolsSheet extends Fragment {
    /**
     * Open "all draws" prompt, kept so a second blocked slider move does not stack another dialog
     * and so onDestroyView can dismiss it.
     */
    private AlertDialog allDrawsPrompt;
    private final AnalysisRewardedAd rewardedAd = new AnalysisRewardedAd();
    private DrawAnalysisView analysis;
    private DrawPredictionView prediction;
    private AlertDialog predictionPrompt;
    private ProviderNativeAd predictionAd;
    private OnBackPressedCallback back;
    private LinearLayout dates;
    private TextView status;
    private MaterialButton more;
    /**
     * Last document of the previous page; the next query starts after it, and null means the first
     * page.
     */
    private DocumentSnapshot cursor;
    /**
     * Token bumped by each load and by onDestroyView; a Firestore callback whose captured value no
     * longer matches is dropped.
     */
    private int generation;
    /**
     * Running total of dates shown across pages, used only to tell an empty result from a later
     * page that added nothing.
     */
    private int count;
    /**
     * True while a page request is in flight, so repeated taps on the more button start only one
     * query.
     */
    private boolean loading;
    /**
     * Index 0 to 3 into the lookback table in onCreateView, not a draw count; it survives
     * recreation through onSaveInstanceState.
     */
    private int analysisRange;
    private boolean topThreeOnly;

    /**
     * The title is a string resource id and also selects the sheet's mode in onCreateView;
     * selected is the date id marked with a check in the date list.
     */
    static DrawToolsSheet create(String provider, int title, boolean datePicker, String selected) {
        DrawToolsSheet sheet = new DrawToolsSheet();
        Bundle arguments = new Bundle();
        arguments.putString("provider", provider);
        arguments.putInt("title", title);
        arguments.putBoolean("datePicker", datePicker);
        arguments.putString("selected", selected);
        sheet.setArguments(arguments);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        NestedScrollView scroll = new NestedScrollView(requireContext());
        CoordinatorLayout root = new CoordinatorLayout(requireContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Consumes every inset so the coordinator children are laid out edge to edge without
        // system bar padding.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> WindowInsetsCompat.CONSUMED);
        View scrim = new View(requireContext());
        scrim.setBackgroundColor(0x66000000);
        // Tapping the dimmed area outside the sheet removes the fragment.
        scrim.setOnClickListener(view -> dismiss());
        root.addView(scrim, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scroll.setBackgroundColor(MaterialColors.getColor(scroll, com.google.android.material.R.attr.colorSurface));
        scroll.setFillViewport(true);
        CoordinatorLayout.LayoutParams sheetParameters = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The behaviour opens fully expanded at the top, skips the collapsed state and may be
        // dragged away; hiding it dismisses the fragment through the callback below.
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        behavior.setHideable(true);
        behavior.setFitToContents(false);
        behavior.setExpandedOffset(0);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetParameters.setBehavior(behavior);
        root.addView(scroll, sheetParameters);
        // Recomputes peek height on each root layout as 60 percent of its height, so a 2000 px
        // tall root gives a 1200 px peek.
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                behavior.setPeekHeight(Math.round((bottom - top) * 0.6F)));
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int state) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) dismiss();
            }
            @Override public void onSlide(View view, float offset) {}
        });

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        scroll.addView(layout);

        int title = requireArguments().getInt("title");
        // The analysis and prediction modes are chosen by comparing the title resource id, not by
        // a separate flag.
        boolean analysisMode = title == R.string.draw_analysis;
        String game = requireArguments().getString("gameLabel");
        TextView header = new TextView(requireContext());
        if (analysisMode) {
            header.setText(getString(R.string.analysis_game_title, game == null ? "" : game));
            Drawable icon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_analysis);
            if (icon != null) {
                // mutate gives this header its own drawable state so tinting does not change other
                // users of the same icon resource.
                icon = icon.mutate();
                icon.setTint(MaterialColors.getColor(header, com.google.android.material.R.attr.colorOnSurface));
                int size = Math.round(24 * getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
                header.setCompoundDrawablesRelative(icon, null, null, null);
                header.setCompoundDrawablePadding(Math.round(8 * getResources().getDisplayMetrics().density));
            }
        } else header.setText(title);
        header.setTextSize(22);
        header.setTypeface(null, Typeface.BOLD);
        if (requireArguments().getBoolean("datePicker")) {
            header.setGravity(Gravity.CENTER);
        }
        layout.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (game != null && !analysisMode) {
            TextView selectedGame = new TextView(requireContext());
            selectedGame.setText(getString(R.string.draw_selected_game, game));
            selectedGame.setTextSize(18);
            selectedGame.setPadding(0, pad / 2, 0, pad / 2);
            layout.addView(selectedGame);
        }
        if (analysisMode) {
            // Restores the slider index and top-three switch after recreation; with no saved state
            // the field defaults 0 and false apply.
            if (state != null) analysisRange = state.getInt("analysisRange");
            if (state != null) topThreeOnly = state.getBoolean("topThreeOnly");
            // Slider steps map to 20, 50 and 100 draws, and index 3 maps to 0, which is passed to
            // the analysis view for "all".
            int[] lookback = {20, 50, 100, 0};
            String[] labelText = {"20", "50", "100", getString(R.string.analysis_all)};
            TextView sliderLabel = new TextView(requireContext());
            sliderLabel.setText(R.string.analysis_draw_count);
            LinearLayout sliderRow = new LinearLayout(requireContext());
            sliderRow.setGravity(Gravity.CENTER_VERTICAL);
            sliderRow.addView(sliderLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The top-three switch appears only for games that DrawFrequency reports as supporting
            // it; toggling updates the field and the live analysis view.
            if (DrawFrequency.supportsTopThree(requireArguments().getString("provider"),
                    requireArguments().getString("game"))) {
                MaterialSwitch topThree = new MaterialSwitch(requireContext());
                topThree.setText(R.string.analysis_top_three);
                topThree.setTextSize(12);
                topThree.setChecked(topThreeOnly);
                topThree.setOnCheckedChangeListener((button, checked) -> {
                    topThreeOnly = checked;
                    if (analysis != null) analysis.setTopThreeOnly(checked);
                });
                sliderRow.addView(topThree, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams sliderRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sliderRowParams.topMargin = Math.round(16 * getResources().getDisplayMetrics().density);
            layout.addView(sliderRow, sliderRowParams);
            Slider slider = new Slider(requireContext());
            float density = getResources().getDisplayMetrics().density;
            slider.setTrackHeight(Math.round(4 * density));
            slider.setThumbRadius(Math.round(10 * density));
            GradientDrawable thumb = new GradientDrawable();
            thumb.setShape(GradientDrawable.OVAL);
            thumb.setSize(Math.round(20 * density), Math.round(20 * density));
            thumb.setColor(MaterialColors.getColor(slider, androidx.appcompat.R.attr.colorPrimary));
            slider.setCustomThumbDrawable(thumb);
            slider.setValueFrom(0);
            slider.setValueTo(3);
            slider.setStepSize(1);
            slider.setValue(analysisRange);
            slider.setContentDescription(getString(R.string.analysis_draw_count_label));
            // Turns the slider's float value back into a step index to show the matching label
            // text.
            slider.setLabelFormatter(value -> labelText[Math.round(value)]);
            LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When the switch row is present the slider is pulled up by 12 dp so it sits closer to
            // that taller row.
            sliderParams.topMargin = DrawFrequency.supportsTopThree(requireArguments().getString("provider"),
                    requireArguments().getString("game")) ? -Math.round(density * 12) : 0;
            layout.addView(slider, sliderParams);
            FrameLayout rangeLabels = new FrameLayout(requireContext());
            for (String rangeText : labelText) {
                TextView rangeLabel = new TextView(requireContext());
                rangeLabel.setText(rangeText);
                rangeLabel.setGravity(Gravity.CENTER);
                rangeLabels.addView(rangeLabel, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams rangeLabelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rangeLabelParams.topMargin = -Math.round(density * 12);
            layout.addView(rangeLabels, rangeLabelParams);
            // Centres each label under its slider step, mirrored for right-to-left layouts.
            Runnable updateRangeLabels = () -> {
                int padding = slider.getTrackSidePadding();
                float width = slider.getWidth() - 2f * padding;
                for (int index = 0; index < rangeLabels.getChildCount(); index++) {
                    View rangeLabel = rangeLabels.getChildAt(index);
                    int position = slider.getLayoutDirection()
                            == View.LAYOUT_DIRECTION_RTL ? labelText.length - 1 - index : index;
                    rangeLabel.setX(padding + width * position / (labelText.length - 1)
                            - rangeLabel.getWidth() / 2f);
                }
            };
            // Reposition when the label frame lays out, since each label's own width is needed to
            // centre it.
            rangeLabels.addOnLayoutChangeListener((rangeView, left, top, right, bottom,
                                                   oldLeft, oldTop, oldRight, oldBottom) -> updateRangeLabels.run());
            // After a slider layout change the update is posted so it runs once the current layout
            // pass has given the labels their sizes.
            slider.addOnLayoutChangeListener((labelView, left, top, right, bottom,
                                              oldLeft, oldTop, oldRight, oldBottom) ->
                    rangeLabels.post(updateRangeLabels));

            // Moves the column out of the scroll view and straight into the coordinator with the
            // same behaviour parameters, so it is sized to the sheet and the weighted analysis
            // view added last can fill the remaining height.
            scroll.removeView(layout);
            root.removeView(scroll);
            layout.setBackgroundColor(MaterialColors.getColor(layout, com.google.android.material.R.attr.colorSurface));
            root.addView(layout, sheetParameters);
            // The analysis view gets the current lookback and switch state and a callback that
            // hides the sheet, which in turn dismisses the fragment.
            analysis = new DrawAnalysisView(requireContext(), requireArguments().getString("provider"),
                    requireArguments().getString("game"), lookback[analysisRange],
                    topThreeOnly, () -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
            slider.addOnChangeListener((sliderView, value, fromUser) -> {
                // Only user drags are handled, so the programmatic setValue calls below that
                // revert or apply a range do not re-enter this logic.
                if (fromUser) {
                    // A move is accepted unless it is to "all" from another step without premium;
                    // for example a free user at index 1 dragging to 3 is snapped back to 1 and
                    // shown the prompt.
                    if (Math.round(value) != 3 || analysisRange == 3
                            || PremiumBilling.get(requireContext()).isActive()) {
                        analysisRange = Math.round(value);
                        analysis.setDrawLimit(lookback[analysisRange]);
                    } else {
                        slider.setValue(analysisRange);
                        if (allDrawsPrompt == null) {
                            allDrawsPrompt = new MaterialAlertDialogBuilder(requireContext())
                                    .setMessage(R.string.analysis_all_ad_prompt)
                                    .setNegativeButton(R.string.analysis_ad_free,
                                            (dialog, clicked) -> startActivity(new Intent(
                                                    requireContext(), PremiumActivity.class)))
                                    .setPositiveButton(android.R.string.ok, (dialog, clicked) ->
                                            rewardedAd.load(requireActivity(), () -> {
                                                if (analysis != null && isAdded()) {
                                                    analysisRange = 3;
                                                    slider.setValue(3);
                                                    analysis.setDrawLimit(0);
                                                }
                                            }))
                                    .setOnDismissListener(dialog -> allDrawsPrompt = null)
                                    .show();
                        }
                    }
                }
            });
            // Horizontal padding is moved from the column onto each existing child's margins so
            // the analysis view added next spans the full width while the controls stay inset.
            layout.setPadding(0, pad, 0, 0);
            for (int index = 0; index < layout.getChildCount(); index++) {
                View child = layout.getChildAt(index);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        child.getLayoutParams();
                params.leftMargin += pad;
                params.rightMargin += pad;
                child.setLayoutParams(params);
            }
            layout.addView(analysis, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return root;
        }
        // Prediction mode reuses the scroll view to hold the prediction view, stacked over an ad
        // slot in a column that replaces the scroll in the coordinator.
        if (title == R.string.draw_prediction) {
            scroll.removeView(layout);
            root.removeView(scroll);
            LinearLayout predictionColumn = new LinearLayout(requireContext());
            predictionColumn.setOrientation(LinearLayout.VERTICAL);
            predictionColumn.setBackgroundColor(MaterialColors.getColor(
                    layout, com.google.android.material.R.attr.colorSurface));
            scroll.addView(prediction = new DrawPredictionView(requireContext(),
                    requireArguments().getString("provider"), requireArguments().getString("game"),
                    game, this::selectPrediction));
            predictionColumn.addView(scroll, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            FrameLayout adSlot = new FrameLayout(requireContext());
            predictionColumn.addView(adSlot, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(predictionColumn, sheetParameters);
            // The native ad is keyed per provider by appending the provider argument to its name.
            predictionAd = new ProviderNativeAd(adSlot, "prediction_"
                    + requireArguments().getString("provider"));
            return root;
        }
        // Neither analysis, prediction nor a date picker: only a close button and a note are
        // shown.
        if (!requireArguments().getBoolean("datePicker")) {
            MaterialButton close = new MaterialButton(requireContext());
            close.setText(R.string.draw_sheet_close);
            close.setOnClickListener(view -> dismiss());
            layout.addView(close);
            TextView later = new TextView(requireContext());
            later.setText(R.string.draw_feature_later);
            later.setPadding(0, pad, 0, pad);
            layout.addView(later);
            return root;
        }
        MaterialButton latest = new MaterialButton(requireContext());
        latest.setText(R.string.draw_latest);
        // A null date tells the listener to use the latest draw rather than a specific one.
        latest.setOnClickListener(view -> choose(null));
        layout.addView(latest);
        dates = new LinearLayout(requireContext());
        dates.setOrientation(LinearLayout.VERTICAL);
        layout.addView(dates);
        status = new TextView(requireContext());
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        layout.addView(status);
        more = new MaterialButton(requireContext());
        more.setText(R.string.draw_more_dates);
        more.setOnClickListener(view -> loadDates());
        layout.addView(more);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // Created disabled and enabled only between onResume and onPause, so back presses dismiss
        // the sheet only while it is in the foreground; the view lifecycle owner removes it with
        // the view.
        back = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                back);
        if (requireArguments().getBoolean("datePicker")) loadDates();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (back != null) back.setEnabled(true);
        if (analysis != null) analysis.resumeAds();
        if (predictionAd != null) predictionAd.resume();
    }

    @Override
    public void onPause() {
        // Stops any rewarded ad still loading so its reward callback cannot fire while the sheet
        // is in the background.
        rewardedAd.cancelLoading();
        if (back != null) back.setEnabled(false);
        if (analysis != null) analysis.pauseAds();
        if (predictionAd != null) predictionAd.pause();
        super.onPause();
    }

    /**
     * Removal is skipped once state is saved, since committing a transaction after that throws; in
     * that case the sheet stays until the next dismiss call.
     */
    private void dismiss() {
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void selectPrediction(DrawPrediction.Mode mode) {
        // Ignores a new choice while a prompt is already open or after the prediction view has
        // been released.
        if (predictionPrompt != null || prediction == null) return;
        if (PremiumBilling.get(requireContext()).isActive()) {
            prediction.load(mode);
            return;
        }
        // Non-premium users choose between opening the premium screen or watching a rewarded ad;
        // both buttons and cancelling reset the view's selection so no mode stays highlighted
        // without a loaded result.
        predictionPrompt = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.prediction_reward_prompt_title)
                .setMessage(R.string.prediction_reward_prompt_desc)
                .setNegativeButton(R.string.prediction_reward_ad_free, (dialog, clicked) -> {
                    prediction.resetSelection();
                    startActivity(new Intent(requireContext(), PremiumActivity.class));
                })
                .setPositiveButton(android.R.string.ok, (dialog, clicked) -> {
                    prediction.resetSelection();
                    // Each prediction mode uses its own rewarded ad unit.
                    String unit = mode == DrawPrediction.Mode.RECURSIVE ? "0000000001"
                            : mode == DrawPrediction.Mode.DYNAMIC ? "0000000002" : "0000000003";
                    rewardedAd.load(requireActivity(),
                            "ca-app-pub-0000000000000000/" + unit,
                            () -> { if (prediction != null && isAdded()) prediction.load(mode); });
                })
                .setOnCancelListener(dialog -> { if (prediction != null) prediction.resetSelection(); })
                .setOnDismissListener(dialog -> predictionPrompt = null)
                .show();
    }

    private void choose(String date) {
        Bundle response = new Bundle();
        response.putString("date", date);
        // The result is delivered through the parent fragment manager under "drawDate" before the
        // sheet removes itself.
        getParentFragmentManager().setFragmentResult("drawDate", response);
        dismiss();
    }

    private void loadDates() {
        if (loading) return;
        loading = true;
        more.setEnabled(false);
        status.setText(R.string.draw_dates_loading);
        // Capturing the new generation lets the callback tell whether it is still the current
        // request and view.
        int currentGeneration = ++generation;
        // Document ids are sorted in descending order, newest first if they are ISO dates, and
        // fetched fifty at a time, continuing after the saved cursor.
        Query query = FirebaseFirestore.getInstance().collection("4dking")
                .document(requireArguments().getString("provider")).collection("4d")
                .orderBy(FieldPath.documentId(), Query.Direction.DESCENDING).limit(50);
        if (cursor != null) query = query.startAfter(cursor);
        query.get().addOnCompleteListener(task -> {
            if (getView() == null || currentGeneration != generation) return;
            loading = false;
            more.setEnabled(true);
            // On failure the cursor is left unchanged, so the retry button requests the same page
            // again.
            if (!task.isSuccessful()) {
                status.setText(R.string.draw_dates_error);
                more.setText(R.string.retry);
                return;
            }
            List<DocumentSnapshot> documents = task.getResult().getDocuments();
            for (DocumentSnapshot document : documents) {
                String id = document.getId();
                MaterialButton date = new MaterialButton(requireContext());
                String label;
                try {
                    // Ids that parse as ISO dates gain the weekday name in the first configured
                    // locale; any other id is shown as it is.
                    label = LocalDate.parse(id).format(DateTimeFormatter.ofPattern(
                            "yyyy-MM-dd EEEE", getResources().getConfiguration()
                                    .getLocales().get(0)));
                } catch (DateTimeParseException exception) {
                    label = id;
                }
                // The date passed in as selected is marked with a leading check mark.
                if (id.equals(requireArguments().getString("selected"))) {
                    label = "\u2713 " + label;
                }
                date.setText(label);
                date.setOnClickListener(view -> choose(id));
                dates.addView(date, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            count += documents.size();
            if (!documents.isEmpty()) cursor = documents.get(documents.size() - 1);
            // A cached result is reported first, even when it is also empty; the empty message
            // only appears when no dates have been shown on any page.
            if (task.getResult().getMetadata().isFromCache()) {
                status.setText(R.string.draw_dates_cached);
            } else if (count == 0) {
                status.setText(R.string.draw_dates_empty);
            } else {
                status.setText("");
            }
            more.setText(R.string.draw_more_dates);
            // The button stays only after a full page of fifty; if exactly fifty dates exist, the
            // next page returns none and then hides it.
            more.setVisibility(documents.size() == 50 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("analysisRange", analysisRange);
        state.putBoolean("topThreeOnly", topThreeOnly);
    }

    /**
     * Releases ads, dialogs and child views, and resets paging so a recreated view starts again
     * from the first page; bumping generation makes any in-flight query callback return without
     * touching the released views.
     */
    @Override public void onDestroyView() {
        rewardedAd.cancel();
        if (allDrawsPrompt != null) { allDrawsPrompt.dismiss(); allDrawsPrompt = null; }
        if (analysis != null) { analysis.dispose(); analysis = null; }
        if (predictionAd != null) { predictionAd.destroy(); predictionAd = null; }
        if (predictionPrompt != null) { predictionPrompt.dismiss(); predictionPrompt = null; }
        if (prediction != null) { prediction.dispose(); prediction = null; }
        back = null;
        generation++;
        loading = false;
        cursor = null;
        count = 0;
        dates = null;
        status = null;
        more = null;
        super.onDestroyView();
    }
}
