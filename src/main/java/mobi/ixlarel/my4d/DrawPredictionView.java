/*
 * Bottom-sheet panel that fetches recent results for one provider and game and shows a predicted
 * set of numbers as balls. A user pick in the mode group resets the balls to placeholders and is
 * reported through modeChanged. load checks the matching button without reporting it, fetches rows
 * and runs DrawPrediction.predict. Each load, user pick, reset and dispose bumps generation, so
 * only the latest request may update the views.
 */
package mobi.ixlarel.my4d;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Reusable suggestion panel for the prediction bottom sheet. */
final class DrawPredictionView extends FrameLayout {
    private final String provider;
    private final String game;
    private final BallWrapLayout balls;
    private final ProgressBar loading;
    private final TextView message;
    private final RadioGroup modes;
    private final FrameLayout output;
    private boolean disposed;
    /**
     * generation increments on each load, mode change, reset and dispose. A Firestore callback whose
     * captured id no longer matches is ignored. selecting stops programmatic checks from reaching
     * modeChanged.
     */
    private boolean selecting;
    private int generation;

    /**
     * label is appended to the sheet title. modeChanged receives only user selections, since a
     * cleared check (-1) and programmatic checks are filtered out.
     */
    DrawPredictionView(Context context, String provider, String game, String label,
                       Consumer<DrawPrediction.Mode> modeChanged) {
        super(context);
        this.provider = provider;
        this.game = game;
        LayoutInflater.from(context).inflate(R.layout.bottom_sheet_prediction, this, true);
        ((TextView) findViewById(R.id.prediction_title))
                .setText(context.getString(R.string.prediction_sheet_title) + " - " + label);
        balls = findViewById(R.id.prediction_numbers);
        loading = findViewById(R.id.prediction_loading);
        message = findViewById(R.id.prediction_message);
        output = findViewById(R.id.prediction_output_frame);
        modes = findViewById(R.id.prediction_type_group);
        placeholders();
        // A user pick invalidates any load in flight and restores the placeholders before the mode
        // is reported.
        modes.setOnCheckedChangeListener((group, checked) -> {
            if (checked == -1 || selecting) {
                return;
            }
            generation++;
            placeholders();
            modeChanged.accept(checked == R.id.prediction_recursive
                    ? DrawPrediction.Mode.RECURSIVE
                    : checked == R.id.prediction_dynamic
                    ? DrawPrediction.Mode.DYNAMIC
                    : DrawPrediction.Mode.INTEGRATE);
        });
        // The help link opens ReferenceInfoActivity from the given context.
        findViewById(R.id.prediction_algorithms_help).setOnClickListener(view ->
                context.startActivity(new Intent(context, ReferenceInfoActivity.class)));
    }

    /**
     * Clearing the check under selecting keeps the listener from reporting it, and finally
     * restores the flag even if clearCheck throws.
     */
    void resetSelection() {
        selecting = true;
        try {
            modes.clearCheck();
        } finally {
            selecting = false;
        }
        // Voids a load in flight, so its late result cannot replace the placeholders.
        generation++;
        placeholders();
    }

    /**
     * Each call takes a new request id, so an earlier request's callback is dropped when it
     * finishes.
     */
    void load(DrawPrediction.Mode mode) {
        selecting = true;
        modes.check(mode == DrawPrediction.Mode.RECURSIVE
                ? R.id.prediction_recursive
                : mode == DrawPrediction.Mode.DYNAMIC
                ? R.id.prediction_dynamic
                : R.id.prediction_integrate);
        selecting = false;
        int id = ++generation;
        // Pins the output frame to its current height while its content is hidden, so the sheet
        // does not shrink during loading; the callback restores WRAP_CONTENT. A frame not yet laid
        // out keeps its existing height.
        ViewGroup.LayoutParams layout = output.getLayoutParams();
        if (output.getHeight() > 0) {
            layout.height = output.getHeight();
            output.setLayoutParams(layout);
        }
        balls.setVisibility(GONE);
        message.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
        // Reads 4dking/provider/sourceGame sorted by document id descending and capped at the
        // mode's history limit, so predict receives rows in that order.
        FirebaseFirestore.getInstance().collection("4dking").document(provider)
                .collection(DrawFrequency.sourceGame(provider, game))
                .orderBy(FieldPath.documentId(), Query.Direction.DESCENDING)
                .limit(DrawPrediction.historyLimit(mode)).get()
                .addOnCompleteListener(task -> {
                    // Stale or disposed callbacks leave the views untouched, including the spinner
                    // that a newer request now owns.
                    if (disposed || id != generation) {
                        return;
                    }
                    loading.setVisibility(GONE);
                    List<Object> rows = new ArrayList<>();
                    // A failed query leaves rows empty, so predict returns nothing and the error
                    // text is shown; a successful query with no usable rows shows the no-numbers
                    // text instead.
                    if (task.isSuccessful()) {
                        for (DocumentSnapshot snapshot : task.getResult()) {
                            rows.add(snapshot.get("numbers"));
                        }
                    }
                    List<String> prediction = DrawPrediction.predict(provider, game,
                            rows, mode);
                    if (prediction.isEmpty()) {
                        message.setText(task.isSuccessful()
                                ? R.string.prediction_no_numbers
                                : R.string.analysis_error);
                        message.setVisibility(VISIBLE);
                    } else {
                        showBalls(prediction, true);
                    }
                    ViewGroup.LayoutParams frame = output.getLayoutParams();
                    frame.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    output.setLayoutParams(frame);
                });
    }

    /**
     * The number of "?" balls follows numberCount, e.g. seven for 6+1d.
     */
    private void placeholders() {
        loading.setVisibility(GONE);
        message.setVisibility(GONE);
        showBalls(Collections.nCopies(DrawPrediction.numberCount(game), "?"), false);
    }

    /**
     * Rebuilds all balls on each call. When animated, each ball flips in from -90 degrees with a
     * 55 ms stagger, so with seven balls the last starts at 330 ms and ends at 650 ms.
     */
    private void showBalls(List<String> numbers, boolean animated) {
        balls.removeAllViews();
        balls.setVisibility(VISIBLE);
        for (int index = 0; index < numbers.size(); index++) {
            TextView ball = new TextView(getContext());
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(dp(50), dp(50));
            layout.setMargins(0, dp(4), dp(2), dp(8));
            ball.setLayoutParams(layout);
            ball.setBackgroundResource(R.drawable.bg_lotto_ball_blue);
            ball.setGravity(Gravity.CENTER);
            ball.setText(numbers.get(index));
            ball.setTextColor(Color.WHITE);
            ball.setTextSize(18);
            ball.setTypeface(ball.getTypeface(), Typeface.BOLD);
            ball.setElevation(dp(3));
            ball.setShadowLayer(1.5f, 0, 1, Color.argb(120, 0, 0, 0));
            balls.addView(ball);
            if (animated) {
                // Camera distance is scaled by density so the flip's perspective looks the same
                // across screen densities.
                ball.setCameraDistance(8000f * getResources().getDisplayMetrics().density);
                ball.setRotationY(-90f);
                ball.setAlpha(0f);
                ball.animate().rotationY(0f).alpha(1f).setStartDelay(index * 55L)
                        .setDuration(320L).start();
            }
        }
    }

    /**
     * Bumping generation also makes any pending callback fail its id check, in addition to the
     * disposed flag.
     */
    void dispose() {
        disposed = true;
        generation++;
    }

    /**
     * Density-scaled pixels rounded to the nearest whole value: 50 at density 2.75 gives 137.5,
     * which rounds to 138.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
