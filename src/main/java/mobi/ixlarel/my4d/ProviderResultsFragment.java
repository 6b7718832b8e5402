/*
 * Builds one provider's results page in code: a header, then one card per game of that provider.
 * Each card runs its own Firestore snapshot listener on the latest draw, or on the draw whose
 * document id equals the chosen date. Each snapshot is drawn with a layout picked by provider and
 * game key. Listeners start in onStart and stop in onStop, and a per-card generation counter drops
 * callbacks that arrive late. A toolbar over the scroll view opens date, analysis and prediction
 * sheets through the child fragment manager, or a dialog of alert games whose choice is held
 * through a notification-permission flow. Fragment results ("drawGame", "drawDate" and a
 * per-provider notification key) carry date and game choices between the sheets, the parent and
 * this page.
 */
package mobi.ixlarel.my4d;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Query;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/** Shows the latest or a chosen draw of each game of one provider. */
public class ProviderResultsFragment extends Fragment {
  /**
   * One entry per game of the provider, in ProviderCatalog.GAMES order. onCreateView fills it,
   * onStart and onStop start and stop every entry, and onDestroyView empties it so the next view
   * can append fresh cards.
   */
  private final List<GameCard> cards = new ArrayList<>();
  /**
   * Scroll view used by scrollToNotificationGame. It is null once the view is destroyed, and that
   * makes the scroll a no-op.
   */
  private NestedScrollView resultScroll;
  /**
   * Game key of a draw opened from a notification. It is kept until scrollToNotificationGame
   * reaches that card, and it is saved in instance state so it survives recreation.
   */
  private String notificationGame;
  /**
   * Held in a field so that onDestroyView removes the same listener instance it added. A second
   * method reference would be a different object and would not match.
   */
  private final ViewTreeObserver.OnGlobalLayoutListener scrollToGame = this::scrollToNotificationGame;

  /**
   * The provider index is stored in the arguments. Every later read goes through
   * requireArguments().getInt("provider") and indexes the ProviderCatalog arrays with it.
   */
  static ProviderResultsFragment newInstance(int provider) {
    Bundle args = new Bundle();
    args.putInt("provider", provider);
    ProviderResultsFragment fragment = new ProviderResultsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds the view tree by hand. The page FrameLayout holds a column and a full-page analysis
   * sheet host. The column has the scroll area, which takes all spare height, above the ad. The
   * scroll area overlays the scroll view, the floating toolbar and the draw sheet host. Cards are
   * only created here; their listeners start in onStart.
   */
  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle state) {
    int p = requireArguments().getInt("provider");
    NestedScrollView scroll = new NestedScrollView(requireContext());
    resultScroll = scroll;
    // Runs after every layout pass, so the scroll to a notified game can happen once all cards
    // have finished loading and have their final positions.
    scroll.getViewTreeObserver().addOnGlobalLayoutListener(scrollToGame);
    scroll.setFillViewport(true);
    LinearLayout root = column();
    // The large bottom padding lets the last card scroll up past the toolbar, which floats over
    // the bottom of the scroll view.
    root.setPadding(dp(16), dp(16), dp(16), dp(100));
    scroll.addView(root);
    View brand = inflater.inflate(R.layout.card_provider_header, root, false);
    ((ImageView) brand.findViewById(R.id.provider_logo)).setImageResource(ProviderCatalog.LOGOS[p]);
    ((TextView) brand.findViewById(R.id.provider_name)).setText(ProviderCatalog.displayName(requireContext(), p));
    // Header views are kept so that updateHeader and the date reset can change them. Only the "4d"
    // card's snapshots write to them.
    headerDate = brand.findViewById(R.id.header_draw_date);
    headerId = brand.findViewById(R.id.header_draw_id);
    todayBadge = brand.findViewById(R.id.header_today);
    root.addView(brand);
    // Each game gets a card whose inner column holds, in order: an optional title, status text, a
    // progress bar, the results column, the jackpots column and a retry button.
    for (String g : ProviderCatalog.GAMES[p]) {
      MaterialCardView card = new MaterialCardView(requireContext());
      LinearLayout.LayoutParams gameCardParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      gameCardParams.bottomMargin = dp(16);
      root.addView(card, gameCardParams);
      LinearLayout c = column();
      c.setPadding(dp(18), dp(16), dp(18), dp(18));
      card.addView(c);
      // The "4d" card has no title row. Three provider and game pairs use their own title strings,
      // and every other game uses the picker's label.
      if (!g.equals("4d")) {
        TextView t = text(ProviderCatalog.NAMES[p].equals("magnum") && g.equals("life")
            ? getString(R.string.life_title)
            : ProviderCatalog.NAMES[p].equals("magnum") && g.equals("gold")
            ? getString(R.string.gold_title)
            : ProviderCatalog.NAMES[p].equals("damacai") && g.equals("6d")
            ? getString(R.string.damacai_six_d_title)
            : GamePickerDialog.gameLabel(requireContext(), p, g), 22, true);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(ContextCompat.getColor(requireContext(), R.color.game_title_text));
        c.addView(t, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
      }
      // Starts hidden. listen sets its text, and only errors and a server-confirmed empty result
      // make it visible.
      TextView status = text(getString(R.string.loading_draw), 14, false);
      status.setVisibility(View.GONE);
      c.addView(status);
      // Stays visible until the first callback for this card. scrollToNotificationGame waits until
      // no card shows it.
      LinearProgressIndicator loading = new LinearProgressIndicator(requireContext());
      loading.setIndeterminate(true);
      c.addView(loading, new LinearLayout.LayoutParams(MATCH_PARENT, dp(4)));
      // Results and jackpots are separate columns so jackpot rows can be cleared and redrawn
      // without touching the numbers, as updateDamacaiJackpots does.
      LinearLayout results = column();
      c.addView(results);
      LinearLayout jackpots = column();
      c.addView(jackpots);
      MaterialButton retry = new MaterialButton(requireContext());
      retry.setText(R.string.retry);
      retry.setVisibility(View.GONE);
      c.addView(retry);
      // scrollToNotificationGame finds the card by walking two parents up from results (results,
      // then inner column, then MaterialCardView), so this nesting must stay.
      GameCard gc = new GameCard(ProviderCatalog.NAMES[p], g, status, loading, results, jackpots, retry);
      // listen stops any current listener first, so retrying never leaves two listeners on one
      // card.
      retry.setOnClickListener(v -> listen(gc));
      cards.add(gc);
    }
    LinearLayout pageContent = column();
    FrameLayout scrollHost = new FrameLayout(requireContext());
    scrollHost.addView(scroll, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    View drawToolbar = inflater.inflate(R.layout.draw_toolbar, scrollHost, false);
    FrameLayout.LayoutParams toolbarParams =
        new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    toolbarParams.bottomMargin = dp(16);
    scrollHost.addView(drawToolbar, toolbarParams);
    // Host for the date sheet. It fills only the scroll area, so the ad below stays visible while
    // that sheet is open.
    FrameLayout drawSheetHost = new FrameLayout(requireContext());
    drawSheetHost.setId(R.id.draw_sheet_host);
    // Clip drawing to the host's own bounds.
    drawSheetHost.setElevation(dp(16));
    // The clip rectangle is rebuilt on every layout from the new size (r - l by b - t), so it
    // follows the host when it is resized.
    drawSheetHost.addOnLayoutChangeListener((view, l, t, r, b, ol, ot, or, ob) ->
        view.setClipBounds(new Rect(0, 0, r - l, b - t)));
    scrollHost.addView(drawSheetHost, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    // Parallel arrays: position 0 is dates, 1 notifications, 2 analysis, 3 prediction. The title
    // string id also serves as the tool type passed to DrawToolsSheet and GamePickerDialog.
    int[] drawToolIds = {
        R.id.draw_dates,
        R.id.draw_notifications,
        R.id.draw_analysis,
        R.id.draw_prediction
    };
    int[] drawToolTitles = {
        R.string.draw_dates,
        R.string.draw_notifications,
        R.string.draw_analysis,
        R.string.draw_prediction
    };
    for (int tool = 0; tool < drawToolIds.length; tool++) {
      View toolButton = drawToolbar.findViewById(drawToolIds[tool]);
      final int toolType = tool;
      toolButton.setTooltipText(getString(drawToolTitles[tool]));
      // The notifications tool opens the alert-games dialog instead of a sheet.
      if (tool == 1) {
        toolButton.setOnClickListener(v -> showAlertGames(p));
      } else {
        toolButton.setOnClickListener(v -> {
          // Only one tool sheet can exist under the "drawTool" tag, so taps while a sheet is open
          // do nothing.
          if (getChildFragmentManager().findFragmentByTag("drawTool") == null) {
            // Position 1 is handled above, so only the dates tool reaches this branch. It passes
            // true for the date flag, along with the current selectedDate.
            if (toolType < 2) {
              getChildFragmentManager().beginTransaction()
                  .add(R.id.draw_sheet_host, DrawToolsSheet.create(
                      ProviderCatalog.NAMES[p], drawToolTitles[toolType],
                      toolType == 0, selectedDate), "drawTool")
                  .commit();
              return;
            }
            // Analysis and prediction need a game. With a single game the picker is skipped, and a
            // "drawGame" result is posted directly with the title, game and gameLabel keys that
            // the listener in onCreate reads.
            String[] games = GamePickerDialog.availableGames(p, drawToolTitles[toolType]);
            if (games.length == 1) {
              Bundle result = new Bundle();
              result.putInt("title", drawToolTitles[toolType]);
              result.putString("game", games[0]);
              result.putString("gameLabel", GamePickerDialog.gameLabel(requireContext(), p, games[0]));
              getChildFragmentManager().setFragmentResult("drawGame", result);
            } else if (getChildFragmentManager().findFragmentByTag("gamePicker") == null) {
              GamePickerDialog.create(p, drawToolTitles[toolType])
                  .show(getChildFragmentManager(), "gamePicker");
            }
          }
        });
      }
    }
    // Height 0 with weight 1 gives the scroll area all the height left over after the ad, which
    // wraps its content.
    pageContent.addView(scrollHost, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
    FrameLayout adHost = new FrameLayout(requireContext());
    pageContent.addView(adHost, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    // The ad is resumed in onResume, paused in onPause and destroyed in onDestroyView.
    providerAd = new ProviderNativeAd(adHost, ProviderCatalog.NAMES[p]);

    // Analysis and prediction sheets cover the whole page, including the ad.
    FrameLayout page = new FrameLayout(requireContext());
    page.addView(pageContent, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    FrameLayout sheetHost = new FrameLayout(requireContext());
    // The "drawGame" listener adds analysis and prediction sheets to this id.
    sheetHost.setId(R.id.analysis_sheet_host);
    // Raise the sheet host above the page cards.
    sheetHost.setElevation(dp(16));
    page.addView(sheetHost, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    return page;
  }

  /**
   * Builds a multi-choice dialog of alertable games. It returns early while a dialog is open, and
   * the dismiss listener clears that guard. The checked array starts from the saved state and is
   * edited in place by the dialog. OK copies it into pendingAlertGames, whose positions match
   * ProviderAlerts.games(p).
   */
  private void showAlertGames(int p) {
    if (alertConfirmation != null) return;
    String[] games = ProviderAlerts.games(p);
    String[] labels = new String[games.length];
    boolean[] checked = new boolean[games.length];
    for (int i = 0; i < games.length; i++) {
      // The combined "5d6d" key gets a fixed label. For two providers the "6d" alert also covers
      // 6+1D, so its label names both.
      labels[i] = games[i].equals("5d6d") ? "5D / 6D" : GamePickerDialog.gameLabel(requireContext(), p, games[i]);
      if (games[i].equals("6d") && (ProviderCatalog.NAMES[p].equals("9lotto") || ProviderCatalog.NAMES[p].equals("grand"))) {
        labels[i] += " / 6+1D";
      }
      checked[i] = ProviderAlerts.isGameEnabled(requireContext(), ProviderCatalog.NAMES[p], games[i]);
    }
    LinearLayout title = column();
    title.setPadding(dp(24), dp(24), dp(24), dp(8));
    TextView heading = new TextView(requireContext());
    heading.setText(ProviderCatalog.displayName(requireContext(), p));
    heading.setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleLarge);
    title.addView(heading);
    TextView body = new TextView(requireContext());
    body.setText(R.string.confirm_enable_alerts);
    body.setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_BodyMedium);
    body.setPadding(0, dp(12), 0, 0);
    title.addView(body);
    // Kept in a field so onDestroyView can dismiss it and so showAlertGames can refuse to open a
    // second one.
    alertConfirmation = new MaterialAlertDialogBuilder(requireContext())
        .setCustomTitle(title)
        .setMultiChoiceItems(labels, checked, (dialog, index, value) -> checked[index] = value)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, (dialog, index) -> {
          // Held until saved, also across a pending permission request.
          pendingAlertGames = checked.clone();
          // Permission is only needed when a game is newly switched on. For example, saved [on,
          // off] and checked [on, on] enable the second game and go through the permission path.
          // Turning games off only, or changing nothing, saves at once.
          boolean needsPermission = false;
          for (int i = 0; i < games.length; i++) {
            if (checked[i] && !ProviderAlerts.isGameEnabled(requireContext(), ProviderCatalog.NAMES[p], games[i])) {
              needsPermission = true;
            }
          }
          if (needsPermission) enableProviderAlert();
          else saveAlertSelection();
        })
        .setOnDismissListener(dialog -> alertConfirmation = null)
        .show();
  }

  /**
   * On API 33+ without POST_NOTIFICATIONS it either asks for the permission or sends the user to
   * settings. Otherwise it checks whether notifications are switched off. The selection is saved
   * directly only when notifications can be shown.
   */
  private void enableProviderAlert() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(requireContext(),
        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      // The rationale check is also false before the first request, so a persisted "requested"
      // flag tells "never asked" apart from "asked and the prompt will not show". Only the second
      // case goes to settings.
      SharedPreferences permissionState = requireContext()
          .getSharedPreferences("notification_permission", Context.MODE_PRIVATE);
      if (permissionState.getBoolean("requested", false)
          && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
        showNotificationSettings();
      } else {
        permissionState.edit().putBoolean("requested", true).apply();
        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
      }
      // The outcome arrives in the notificationPermission callback, which either saves or discards
      // the pending selection.
      return;
    }
    // Below API 33, or with the permission granted, notifications can still be switched off in
    // settings. On this path the pending selection is held, and onResume saves it once
    // notifications are on.
    if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
      showNotificationSettings();
      return;
    }
    // Notifications are already on, so the pending selection can be written now.
    saveAlertSelection();
  }

  /**
   * Opens the app's notification settings page for this package. pendingAlertGames is left set, so
   * onResume saves it when the user comes back with notifications enabled.
   */
  private void showNotificationSettings() {
    new MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.enable_draw_alerts)
        .setMessage(R.string.alert_permission_settings)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.alert_open_settings, (dialog, index) ->
            startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName())))
        .show();
  }

  /**
   * Writes the held selection once and then clears it. The null check lets onResume call this on
   * every resume without saving again.
   */
  private void saveAlertSelection() {
    if (pendingAlertGames == null) return;
    ProviderAlerts.setGames(requireContext(), requireArguments().getInt("provider"), pendingAlertGames);
    pendingAlertGames = null;
  }

  /**
   * The key includes the provider index, so each provider page receives only its own notification
   * results. Tying the listener to the view lifecycle owner removes it with the view. The result
   * is passed on as "drawDate", so it must carry "date" for the reload and "game" for the scroll.
   */
  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle state) {
    super.onViewCreated(view, state);
    getParentFragmentManager().setFragmentResultListener(
        "notificationDraw:" + requireArguments().getInt("provider"),
        getViewLifecycleOwner(), (key, result) -> {
      // Close any open tool sheet before showing the notified draw.
      Fragment activeTool = getChildFragmentManager().findFragmentByTag("drawTool");
      if (activeTool != null) getChildFragmentManager().beginTransaction().remove(activeTool).commit();
      // Read by scrollToNotificationGame after the cards reload for the notified date.
      notificationGame = result.getString("game");
      getChildFragmentManager().setFragmentResult("drawDate", result);
    });
  }

  /**
   * Runs on every global layout. It does nothing while any card still shows its progress bar, then
   * scrolls to the matching card's top and clears notificationGame so later layouts do not scroll
   * again. If no card matches, the game stays pending.
   */
  private void scrollToNotificationGame() {
    if (notificationGame == null || resultScroll == null || cards.isEmpty()) return;
    for (GameCard card : cards) {
      if (card.loading.getVisibility() == View.VISIBLE) return;
    }
    for (GameCard card : cards) {
      if (!card.game.equals(notificationGame)) continue;
      // The card's top is measured inside the root column, which is the scroll view's only child,
      // so it serves directly as the scroll offset.
      View gameCard = (View) card.results.getParent().getParent();
      resultScroll.scrollTo(0, gameCard.getTop());
      notificationGame = null;
      return;
    }
  }

  /**
   * refreshToday updates the badge and schedules itself for the next local midnight. onPause
   * cancels that schedule.
   */
  @Override public void onResume() {
    super.onResume();
    refreshToday.run();
    if (providerAd != null) providerAd.resume();
    // Covers returning from the settings page opened by showNotificationSettings: a held selection
    // is saved only once notifications are on.
    if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) saveAlertSelection();
  }

  /**
   * Stops the badge flashing and the midnight refresh. updateTodayBadge only starts the animation
   * while the fragment is resumed.
   */
  @Override public void onPause() {
    if (todayBadge != null) {
      todayBadge.clearAnimation();
      todayBadge.removeCallbacks(refreshToday);
    }
    if (providerAd != null) providerAd.pause();
    super.onPause();
  }

  /**
   * Listeners run only while the fragment is started. Restarting keeps each card's drawDate, so
   * the status reads as a refresh of the draw already shown.
   */
  @Override public void onStart() {
    super.onStart();
    for (GameCard c : cards) listen(c);
  }

  /**
   * stop bumps each card's generation, so callbacks already queued are ignored.
   */
  @Override public void onStop() {
    for (GameCard c : cards) c.stop();
    super.onStop();
  }

  /**
   * Releases everything tied to this view: the dialog, the ad, the listeners, the cards, the
   * layout listener and the header references. Nulling the header fields turns later badge and
   * header updates into no-ops.
   */
  @Override public void onDestroyView() {
    if (alertConfirmation != null) {
      alertConfirmation.dismiss();
      alertConfirmation = null;
    }
    if (providerAd != null) {
      providerAd.destroy();
      providerAd = null;
    }
    for (GameCard c : cards) c.stop();
    // onCreateView appends cards, so keeping these entries would mix old and new cards.
    cards.clear();
    // Attaching merged the layout listener into the window's observer. The view is detached by
    // now, so it is removed there.
    requireActivity().getWindow().getDecorView().getViewTreeObserver()
        .removeOnGlobalLayoutListener(scrollToGame);
    resultScroll = null;
    headerDate = null;
    headerId = null;
    if (todayBadge != null) todayBadge.removeCallbacks(refreshToday);
    todayBadge = null;
    headerDateId = null;
    super.onDestroyView();
  }

  /**
   * Registered as a field initializer because registerForActivityResult must be called before the
   * fragment is created. The isAdded guard skips results that arrive after the fragment is
   * detached.
   */
  private final ActivityResultLauncher<String> notificationPermission =
      registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
    if (!isAdded()) return;
    if (granted) saveAlertSelection();
    else {
      // A denied request discards the selection, so a later resume cannot save it.
      pendingAlertGames = null;
      Toast.makeText(requireContext(), R.string.alert_permission_denied, Toast.LENGTH_LONG).show();
    }
  });

  /**
   * Non-null only while the alert-games dialog is showing.
   */
  private AlertDialog alertConfirmation;
  /**
   * Positions match ProviderAlerts.games for this provider. It is null when nothing is waiting to
   * be saved, and it is kept across recreation through instance state.
   */
  private boolean[] pendingAlertGames;
  // Draw date chosen by the user; null shows the latest draw.
  private String selectedDate;
  /**
   * Restores the pending state and registers the child result listeners with the fragment's own
   * lifecycle, so results posted by sheets and the picker are handled even while no view exists.
   */
  @Override public void onCreate(@Nullable Bundle state) {
    super.onCreate(state);
    if (state != null) {
      pendingAlertGames = state.getBooleanArray("pendingAlertGames");
      selectedDate = state.getString("selectedDate");
      notificationGame = state.getString("notificationGame");
    }
    // Builds the analysis or prediction sheet for the picked game and adds it only if no tool
    // sheet is open. It passes false for the date flag, along with the current selectedDate.
    getChildFragmentManager().setFragmentResultListener("drawGame", this, (key, result) -> {
      int provider = requireArguments().getInt("provider");
      DrawToolsSheet sheet = DrawToolsSheet.create(ProviderCatalog.NAMES[provider],
          result.getInt("title"), false, selectedDate);
      // The game keys are added to the sheet's arguments after creation and before the
      // transaction, so the sheet sees them when it starts.
      sheet.requireArguments().putString("game", result.getString("game"));
      sheet.requireArguments().putString("gameLabel", result.getString("gameLabel"));
      if (getChildFragmentManager().findFragmentByTag("drawTool") == null) {
        // Analysis and prediction use the full-page host.
        getChildFragmentManager().beginTransaction()
            .add(result.getInt("title") == R.string.draw_analysis
                    || result.getInt("title") == R.string.draw_prediction
                ? R.id.analysis_sheet_host : R.id.draw_sheet_host, sheet, "drawTool")
            .commit();
      }
    });
    // A new date clears every card and listens again.
    getChildFragmentManager().setFragmentResultListener("drawDate", this, (key, result) -> {
      // Clearing drawDate and previousData makes the next snapshot count as a new draw: the status
      // reads "loading", nothing blinks, and the results are rebuilt.
      selectedDate = result.getString("date");
      for (GameCard card : cards) {
        card.stop();
        card.drawDate = null;
        card.previousData = null;
        card.results.removeAllViews();
        card.jackpots.removeAllViews();
      }
      // headerDate is null when no view exists. In that case only the cards (also empty then) are
      // reset.
      if (headerDate != null) {
        headerDate.setText(R.string.header_date_pending);
        headerId.setText(R.string.header_id_pending);
        headerDateId = null;
        updateTodayBadge();
      }
      for (GameCard card : cards) listen(card);
    });
  }
  /**
   * Saves the three values restored in onCreate. The bundle stores a null array or string as null,
   * which reads back as the same "nothing pending" state.
   */
  @Override public void onSaveInstanceState(@NonNull Bundle state) {
    super.onSaveInstanceState(state);
    state.putBooleanArray("pendingAlertGames", pendingAlertGames);
    state.putString("selectedDate", selectedDate);
    state.putString("notificationGame", notificationGame);
  }

  private ProviderNativeAd providerAd;
  private TextView headerDate;
  private TextView headerId;
  private TextView todayBadge;
  /**
   * Id of the draw shown in the header. updateTodayBadge compares it with today's ISO date.
   */
  private String headerDateId;
  /**
   * Updates the badge, then reposts itself for the next local midnight in the device zone. For
   * example, 30 seconds before midnight it waits 30000 ms. The 1000 ms floor keeps it from
   * spinning when the computed delay is zero or negative.
   */
  private final Runnable refreshToday = new Runnable() { @Override public void run() {
    updateTodayBadge();
    if (todayBadge != null) {
      ZonedDateTime now = ZonedDateTime.now();
      long millis = Duration.between(now, now.toLocalDate().plusDays(1)
          .atStartOfDay(now.getZone())).toMillis();
      todayBadge.postDelayed(this, Math.max(1000, millis));
    }
  }};

  /**
   * Restarts one card's listener. The generation captured after stop lets the callback drop
   * anything from an earlier run. Each callback hides the progress bar, then shows an error, an
   * empty state or the draw. It rebuilds the views only when the draw id or its data changed.
   */
  private void listen(GameCard c) {
    c.stop();
    int generation = c.generation;
    c.status.setVisibility(View.GONE);
    c.status.setText(c.drawDate == null ? getString(R.string.loading_draw)
        : getString(R.string.refreshing_draw, c.drawDate));
    c.loading.setVisibility(View.VISIBLE);
    c.retry.setVisibility(View.GONE);
    // Toto's 5D and 6D share one collection.
    boolean totoCombined = c.provider.equals("toto")
        && (c.game.equals("5d") || c.game.equals("6d"));
    // Maps the card's game key to the collection name it reads.
    String gameId = totoCombined ? "5d6d" : c.game;
    // 9Lotto and Grand read 6+1D from the 6D collection.
    if ((c.provider.equals("9lotto") || c.provider.equals("grand")) && c.game.equals("6+1d")) gameId = "6d";
    Query historicalDraws = FirebaseFirestore.getInstance()
        .collection("4dking")
        .document(c.provider)
        .collection(gameId);
    // With no date chosen, the highest document id wins. Ids are ISO dates (updateHeader parses
    // them as LocalDate), and ISO dates sort in time order as strings. With a date chosen, only
    // the document with that exact id matches.
    Query latestDraw = selectedDate == null
        ? historicalDraws
            .orderBy(FieldPath.documentId(), Query.Direction.DESCENDING)
            .limit(1)
        : historicalDraws.whereEqualTo(FieldPath.documentId(), selectedDate).limit(1);
    // INCLUDE also delivers snapshots that change only metadata, such as a cached result confirmed
    // by the server, so the status can switch from the cached label to the fresh one.
    c.listener = latestDraw.addSnapshotListener(MetadataChanges.INCLUDE, (qs, ex) -> {
      // Ignore callbacks after the view is gone or the card was restarted.
      if (getView() == null || generation != c.generation) return;
      // Any callback, error or data, ends the loading state. That lets scrollToNotificationGame
      // proceed.
      c.loading.setVisibility(View.GONE);
      if (ex != null) {
        c.status.setVisibility(View.VISIBLE);
        Log.w("DrawResults", "Listen failed: 4dking/" + c.provider + "/" + c.game, ex);
        // Permission and precondition failures get their own messages, and any other code gets a
        // generic one. The code name is appended to every message.
        int reason = ex.getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED
            ? R.string.draw_permission_error
            : ex.getCode() == FirebaseFirestoreException.Code.FAILED_PRECONDITION
            ? R.string.draw_setup_error : R.string.draw_error;
        String message = getString(R.string.draw_error_detail, getString(reason), ex.getCode().name());
        // When a draw is already on screen, it stays there and the message notes that the draw
        // shown is an older one.
        c.status.setText(c.drawDate == null ? message
            : getString(R.string.saved_draw_error, c.drawDate, message));
        c.retry.setVisibility(View.VISIBLE);
        return;
      }
      if (qs == null) return;
      boolean fromCache = qs.getMetadata().isFromCache();
      c.status.setVisibility(View.GONE);
      c.retry.setVisibility(View.GONE);
      // An empty result from the server clears the card. An empty result from the cache clears it
      // only when nothing is shown yet.
      if (qs.isEmpty()) {
        // An empty cache result keeps the last shown draw.
        if (fromCache && c.drawDate != null) {
          c.status.setText(getString(R.string.cached_draw_date, c.drawDate));
          return;
        }
        c.results.removeAllViews();
        c.drawDate = null;
        c.previousData = null;
        c.jackpots.removeAllViews();
        // Clearing this provider's draw also clears or rebuilds its shared jackpot rows.
        if (c.provider.equals("damacai")) updateDamacaiJackpots();
        // Only the "4d" card owns the header, so only its empty result resets the header to
        // pending.
        if (c.game.equals("4d")) {
          headerDate.setText(R.string.header_date_pending);
          headerId.setText(R.string.header_id_pending);
          headerDateId = null;
          updateTodayBadge();
        }
        c.status.setText(fromCache ? R.string.no_cached_draw : R.string.no_draw);
        // A cache-only miss stays quiet, because the server may still return a draw.
        if (!fromCache) c.status.setVisibility(View.VISIBLE);
      } else {
        DocumentSnapshot doc = qs.getDocuments().get(0);
        // When the id and data both match what is shown, the views are left alone and only the
        // status text changes. Metadata-only snapshots take this path.
        boolean sameDraw = doc.getId().equals(c.drawDate);
        c.drawDate = doc.getId();
        c.status.setText(getString(fromCache ? R.string.cached_draw_date : R.string.draw_date, doc.getId()));
        Map<String, Object> data = doc.getData();
        // The header refreshes on every "4d" snapshot, including metadata-only ones, so the today
        // badge follows the current id.
        if (c.game.equals("4d")) updateHeader(doc);
        if (!sameDraw || !Objects.equals(data, c.previousData)) {
          c.results.removeAllViews();
          c.jackpots.removeAllViews();
          // The layout is chosen by provider and game key. Any pair not listed below falls through
          // to the generic map renderer.
          if (c.game.equals("4d") || (c.provider.equals("damacai") && c.game.equals("6d"))) {
            c.status.setVisibility(View.GONE);
            Object value = data == null ? null : data.get("numbers");
            renderFourD(c.results, value instanceof List ? (List<?>) value : Collections.emptyList(),
                c.provider.equals("damacai") && c.game.equals("6d"),
                c.provider.equals("toto") && c.game.equals("4d"),
                data == null ? null : data.get("zodiac"));
            // Damacai jackpots are taken from the 4D draw document.
            if (!c.provider.equals("damacai")) renderJackpots(c.jackpots, data == null ? null : data.get("jackpot"));
          } else if (c.provider.equals("magnum") && c.game.equals("life")) {
            Object value = data == null ? null : data.get("numbers");
            renderLife(c.results, value instanceof List ? (List<?>) value : Collections.emptyList());
          } else if (c.provider.equals("magnum") && c.game.equals("gold")) {
            // goldDigits always returns eight digits: six for the first row of balls and two for
            // the second.
            List<String> numbers = goldDigits(data == null ? null : data.get("numbers"));
            addLifeRow(c.results, numbers, 0, 6);
            addLifeRow(c.results, numbers, 6, 2);
            renderJackpots(c.jackpots, data == null ? null : data.get("jackpot"), true);
          } else if ((c.provider.equals("toto") && (c.game.equals("power") || c.game.equals("star") || c.game.equals("supreme")))
              || (c.provider.equals("sabah88") && c.game.equals("lotto"))
              || (c.provider.equals("sg") && c.game.equals("jackpot"))) {
            Object value = data == null ? null : data.get("numbers");
            List<?> values = value instanceof List ? (List<?>) value : Collections.emptyList();
            addLifeRow(c.results, values, 0, 6);
            // These games have a seventh, bonus number, shown as a separate one-ball row.
            boolean hasBonus = c.game.equals("star") || c.game.equals("lotto") || c.game.equals("jackpot");
            if (hasBonus) addLifeRow(c.results, values, 6, 1);
            Object jackpot = data == null ? null : data.get("jackpot");
            // Singapore shows a single jackpot even with a bonus number.
            if (hasBonus && !c.provider.equals("sg")) renderJackpots(c.jackpots, jackpot);
            else renderSingleJackpot(c.jackpots, jackpot);
          } else if (c.provider.equals("9lotto") && c.game.equals("6d")) {
            // Expands the stored numbers into the 11-entry list that renderSixDPrizes and
            // addPrizeCombination index into.
            List<String> values = nineLottoNumbers(data == null ? null : data.get("numbers"));
            renderSixDPrizes(c.results, values, 0);
          } else if (c.provider.equals("9lotto") && c.game.equals("6+1d")) {
            List<String> values = nineLottoNumbers(data == null ? null : data.get("numbers"));
            // In that list, index 0 is the prize and 1 to 8 are its parts, so indexes 9 and 10 are
            // the two extra numbers.
            addPrizeCombination(c.results, values, R.string.grand_prize, 9, 10);
            renderSingleJackpot(c.jackpots, data == null ? null : data.get("jackpot"));
          } else if (c.provider.equals("grand") && (c.game.equals("6d") || c.game.equals("6+1d"))) {
            Object value = data == null ? null : data.get("numbers");
            List<?> values = value instanceof List ? (List<?>) value : Collections.emptyList();
            if (c.game.equals("6d")) renderSixDPrizes(c.results, values, 0);
            else {
              // The stored list is used as is: index 0 with index 9, then index 2 with index 9.
              addPrizeCombination(c.results, values, R.string.grand_prize, 0, 9);
              addPrizeCombination(c.results, values, R.string.conso_prize, 2, 9);
              renderSingleJackpot(c.jackpots, data == null ? null : data.get("jackpot"));
            }
          } else if (totoCombined) {
            Object value = data == null ? null : data.get("numbers");
            List<?> values = value instanceof List ? (List<?>) value : Collections.emptyList();
            // 5D and 6D read the same document. 5D uses indexes 0 to 5 and 6D uses indexes 6
            // onward.
            if (c.game.equals("5d")) renderTotoFiveD(c.results, values);
            else renderTotoSixD(c.results, values);
          } else if (data == null || data.isEmpty()) {
            c.results.addView(text(getString(R.string.empty_draw), 14, false));
          } else render(c.results, data);
          // Blink the numbers that differ from the snapshot currently on screen.
          if (sameDraw && c.previousData != null) {
            // The old numbers go through the same conversion as the new ones, so each tagged
            // view's index points into a list of the same shape.
            Object numbers = c.previousData.get("numbers");
            if (c.provider.equals("magnum") && c.game.equals("gold")) numbers = goldDigits(numbers);
            if (c.provider.equals("9lotto") && (c.game.equals("6d") || c.game.equals("6+1d"))) {
              numbers = nineLottoNumbers(numbers);
            }
            blinkChangedNumbers(c.results, numbers);
          }
          // Updated only after the blink comparison, which needs the old values.
          c.previousData = data;
          // Damacai's 4D and 6D cards share the jackpots of the 4D draw.
          if (c.provider.equals("damacai")) updateDamacaiJackpots();
        }
      }
    });
  }

  /**
   * Shows the draw id as a date followed by the weekday name in the current locale. An id that
   * does not parse as an ISO date is shown unchanged. It also records the id for the today badge.
   */
  private void updateHeader(@NonNull DocumentSnapshot doc) {
    headerDateId = doc.getId();
    updateTodayBadge();
    String displayDate = doc.getId();
    try {
      LocalDate parsedDate = LocalDate.parse(displayDate);
      Locale locale = getResources().getConfiguration().getLocales().get(0);
      displayDate = parsedDate.format(
          DateTimeFormatter.ofPattern("yyyy-MM-dd EEEE", locale));
    } catch (DateTimeParseException ignored) {
    }
    headerDate.setText(displayDate);
    // A missing "id" field shows a dash.
    Object drawId = doc.get("id");
    headerId.setText(getString(R.string.header_draw_id,
        drawId == null ? "—" : String.valueOf(drawId)));
  }

  /**
   * Shows the badge's parent only when the header draw is dated today. Flashing runs only while
   * the fragment is resumed. The getAnimation check keeps repeated calls from restarting the
   * flash.
   */
  private void updateTodayBadge() {
    if (todayBadge == null) return;
    boolean isToday = LocalDate.now().toString().equals(headerDateId);
    ((View) todayBadge.getParent()).setVisibility(isToday ? View.VISIBLE : View.GONE);
    if (isToday && isResumed()) {
      if (todayBadge.getAnimation() == null) {
        // Fades to 20% alpha over 600 ms and back, repeating without end until cleared.
        AlphaAnimation flash = new AlphaAnimation(1.0f, 0.2f);
        flash.setDuration(600);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(Animation.INFINITE);
        todayBadge.startAnimation(flash);
      }
    } else todayBadge.clearAnimation();
  }

  /** Splits Magnum Gold's four two-digit numbers into single digits. */
  @NonNull private List<String> goldDigits(@Nullable Object value) {
    // Always yields eight one-character strings. For example, entries [7, "45"] followed by two
    // missing ones give 0, 7, 4, 5 and four dashes. "7" is padded to "07", and a missing or
    // three-digit value becomes two dashes.
    List<?> entries = value instanceof List ? (List<?>) value : Collections.emptyList();
    List<String> digits = new ArrayList<>();
    for (int entry = 0; entry < 4; entry++) {
      String number = entry < entries.size() && entries.get(entry) != null
          ? String.valueOf(entries.get(entry)) : "";
      // Pad single digits; any other malformed value shows dashes.
      if (number.matches("[0-9]")) number = "0" + number;
      if (!number.matches("[0-9]{2}")) number = "——";
      digits.add(number.substring(0, 1));
      digits.add(number.substring(1, 2));
    }
    return digits;
  }

  /**
   * Eight balls from indexes 0 to 7, then a second row from indexes 8 and 9.
   */
  private void renderLife(LinearLayout c, List<?> numbers) {
    addLifeRow(c, numbers, 0, 8);
    addLifeRow(c, numbers, 8, 2);
  }

  /**
   * Lays out eight equal slots and fills count of them with circular balls starting at slot (8 -
   * count) / 2. For count 6 that is slots 1 to 6, with one spacer on each side. For count 1 the
   * ball sits in slot 3, and the spacer weights 1.5+1+1 on the left match 1+1+1+0.5 on the right,
   * so the single ball is centred.
   */
  private void addLifeRow(LinearLayout c, List<?> numbers, int offset, int count) {
    LinearLayout row = new LinearLayout(requireContext());
    int start = (8 - count) / 2;
    // Eight slots: the balls are centred and the remaining slots are spacers.
    for (int i = 0; i < 8; i++) {
      if (i < start || i >= start + count) {
        // Odd counts shift the spacers by half a slot to centre the row.
        float weight = count % 2 == 0 ? 1f : i == 0 ? 1.5f : i == 7 ? 0.5f : 1f;
        row.addView(new View(requireContext()), new LinearLayout.LayoutParams(0, 1, weight));
        continue;
      }
      // Maps the slot to a list index. With offset 6 and count 1, slot 3 gives index 6.
      final int ball = offset + i - start;
      // Forces a square of the slot width, capped at 48 dp, so the oval background draws as a
      // circle.
      TextView tv = new AppCompatTextView(requireContext()) {
        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          int diameter = Math.min(MeasureSpec.getSize(widthMeasureSpec), dp(48));
          super.onMeasure(MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY));
        }
      };
      tv.setText(ball < numbers.size() && numbers.get(ball) != null ? String.valueOf(numbers.get(ball)) : "—");
      // The index tag lets blinkChangedNumbers find this ball's old value.
      tv.setTag(ball);
      tv.setGravity(Gravity.CENTER);
      tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
      tv.setMaxLines(1);
      tv.setIncludeFontPadding(false);
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 10, 18, 1, TypedValue.COMPLEX_UNIT_SP);
      // The first row (offset 0) uses the primary container colours and later rows use the
      // secondary ones, so bonus rows look different.
      int container = MaterialColors.getColor(c, offset == 0
          ? com.google.android.material.R.attr.colorPrimaryContainer
          : com.google.android.material.R.attr.colorSecondaryContainer);
      int content = MaterialColors.getColor(c, offset == 0
          ? com.google.android.material.R.attr.colorOnPrimaryContainer
          : com.google.android.material.R.attr.colorOnSecondaryContainer);
      GradientDrawable background = new GradientDrawable();
      background.setShape(GradientDrawable.OVAL);
      background.setColor(container);
      tv.setBackground(background);
      tv.setTextColor(content);
      styleDrawNumber(tv);
      LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
      p.setMargins(dp(2), 0, dp(2), 0);
      row.addView(tv, p);
    }
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    lp.topMargin = dp(10);
    c.addView(row, lp);
  }

  /**
   * Finds the "4d" card of this provider and redraws the jackpot rows of every card of that
   * provider from the 4D card's last data. A card shows jackpots only when its draw id equals the
   * 4D card's draw id. The "4d" card takes jackpot entries 0, 1 and 4, and every other card takes
   * 5, 6 and 7. Missing entries become blank slots.
   */
  private void updateDamacaiJackpots() {
    GameCard fourD = null;
    for (GameCard candidate : cards) {
      if (candidate.provider.equals("damacai") && candidate.game.equals("4d")) fourD = candidate;
    }
    for (GameCard card : cards) {
      if (!card.provider.equals("damacai")) continue;
      card.jackpots.removeAllViews();
      if (fourD == null || fourD.previousData == null || card.drawDate == null
          || !card.drawDate.equals(fourD.drawDate)) continue;
      Object jackpot = fourD.previousData.get("jackpot");
      if (!(jackpot instanceof List)) continue;
      List<?> all = (List<?>) jackpot;
      int[] indexes = card.game.equals("4d") ? new int[]{0, 1, 4} : new int[]{5, 6, 7};
      List<Object> values = new ArrayList<>();
      for (int index : indexes) values.add(index < all.size() ? all.get(index) : null);
      renderJackpots(card.jackpots, values);
    }
  }

  /** Shows only the first jackpot amount. */
  private void renderSingleJackpot(LinearLayout c, Object jackpot) {
    // A list gives its first element and an empty list gives null. Any other value is used
    // directly.
    Object value = jackpot instanceof List ? ((List<?>) jackpot).isEmpty() ? null : ((List<?>) jackpot).get(0) : jackpot;
    if (value == null || String.valueOf(value).trim().isEmpty()) return;
    TextView tv = text(getString(R.string.single_jackpot, formatJackpot(value, false)), 20, true);
    tv.setGravity(Gravity.CENTER);
    tv.setMaxLines(1);
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    p.topMargin = dp(16);
    c.addView(tv, p);
  }

  /**
   * Optionally strips a leading "RM" in any case, then drops commas and formats the amount with US
   * grouping, cutting off any fraction. For example, "RM 1,234,567.89" with removal gives
   * "1,234,567". Text that does not parse as a number, including an unstripped prefix, is returned
   * trimmed and otherwise unchanged.
   */
  @NonNull private String formatJackpot(@NonNull Object jackpot, boolean removeCurrency) {
    String value = String.valueOf(jackpot).trim();
    if (removeCurrency) value = value.replaceFirst("(?i)^RM\\s*", "").trim();
    try {
      NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
      format.setMaximumFractionDigits(0);
      // Truncate fractional amounts.
      format.setRoundingMode(RoundingMode.DOWN);
      value = format.format(new BigDecimal(value.replace(",", "")));
    } catch (NumberFormatException ignored) {
    }
    return value;
  }

  /**
   * Keeps any currency prefix, so a prefixed amount is shown as given.
   */
  private void renderJackpots(LinearLayout c, Object jackpot) {
    renderJackpots(c, jackpot, false);
  }

  /**
   * Draws two rows with matching column weights: numbered labels on top and amounts below. A null
   * or blank value keeps an empty slot in both rows, so the columns stay aligned. Labels use the
   * list position plus one, so a gap does not renumber the others.
   */
  private void renderJackpots(LinearLayout c, Object jackpot, boolean removeCurrency) {
    if (jackpot == null) return;
    List<?> values = jackpot instanceof List ? (List<?>) jackpot : Collections.singletonList(jackpot);
    int outline = MaterialColors.getColor(c, com.google.android.material.R.attr.colorOutline);
    LinearLayout numbers = new LinearLayout(requireContext()) {
      // Draws a horizontal rule across the label row that stops 8 dp short of each label's
      // measured text on both sides: from the left edge to the first label, between labels, and
      // from the last label to the right edge. A rule is drawn only when it has positive length.
      // The children are drawn afterwards, on top of the rules.
      @Override protected void dispatchDraw(Canvas canvas) {
        Paint rule = new Paint(Paint.ANTI_ALIAS_FLAG);
        rule.setColor(outline);
        rule.setStrokeWidth(dp(1));
        TextView previous = null;
        for (int i = 0; i < getChildCount(); i++) {
          View view = getChildAt(i);
          if (!(view instanceof TextView)) continue;
          TextView current = (TextView) view;
          if (previous == null) {
            float end = current.getLeft() + current.getWidth() / 2f
                - current.getPaint().measureText(current.getText().toString()) / 2f - dp(8);
            if (end > 0) canvas.drawLine(0, getHeight() / 2f, end, getHeight() / 2f, rule);
          }
          if (previous != null) {
            float start = previous.getLeft() + previous.getWidth() / 2f
                + previous.getPaint().measureText(previous.getText().toString()) / 2f + dp(8);
            float end = current.getLeft() + current.getWidth() / 2f
                - current.getPaint().measureText(current.getText().toString()) / 2f - dp(8);
            if (end > start) canvas.drawLine(start, getHeight() / 2f, end, getHeight() / 2f, rule);
          }
          previous = current;
        }
        if (previous != null) {
          float start = previous.getLeft() + previous.getWidth() / 2f
              + previous.getPaint().measureText(previous.getText().toString()) / 2f + dp(8);
          if (start < getWidth()) canvas.drawLine(start, getHeight() / 2f,
              getWidth(), getHeight() / 2f, rule);
        }
        super.dispatchDraw(canvas);
      }
    };
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    p.topMargin = dp(16);
    c.addView(numbers, p);
    LinearLayout amounts = new LinearLayout(requireContext());
    c.addView(amounts, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    for (int i = 0; i < values.size(); i++) {
      Object value = values.get(i);
      if (value == null || String.valueOf(value).trim().isEmpty()) {
        numbers.addView(new View(requireContext()), new LinearLayout.LayoutParams(0, 0, 1));
        amounts.addView(new View(requireContext()), new LinearLayout.LayoutParams(0, 0, 1));
        continue;
      }
      TextView number = text(getString(R.string.jackpot_number, i + 1), 16, true);
      number.setGravity(Gravity.CENTER);
      numbers.addView(number, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));

      TextView amount = text(formatJackpot(value, removeCurrency), 20, true);
      amount.setGravity(Gravity.CENTER);
      // Let users copy the amount.
      amount.setTextIsSelectable(true);
      amount.setMaxLines(1);
      amount.setPadding(dp(4), dp(8), dp(4), dp(8));
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(amount, 12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
      amounts.addView(amount, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
    }
  }

  /**
   * Puts the title (weight 1.5) beside two numbers joined by "+". Missing indexes show a dash, and
   * each number is tagged with its index for blinking.
   */
  private void addPrizeCombination(LinearLayout c, List<?> numbers, int title, int first, int second) {
    LinearLayout row = new LinearLayout(requireContext());
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.addView(text(getString(title), 16, true), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.5f));
    int[] indexes = {first, second};
    for (int i = 0; i < indexes.length; i++) {
      if (i == 1) {
        TextView plus = text("+", 18, true);
        plus.setPadding(dp(6), dp(8), dp(6), dp(8));
        row.addView(plus, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
      }
      int index = indexes[i];
      TextView tv = text(index < numbers.size() && numbers.get(index) != null ? String.valueOf(numbers.get(index)) : "—", 18, true);
      styleDrawNumber(tv);
      tv.setGravity(Gravity.CENTER);
      tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
      tv.setTag(index);
      tv.setMaxLines(1);
      row.addView(tv, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
    }
    c.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
  }

  // The 6D prizes follow the six 5D numbers in the shared list.
  private void renderTotoSixD(LinearLayout c, List<?> numbers) { renderSixDPrizes(c, numbers, 6); }

  // Builds the 9Lotto prize list from the six-digit first prize: its 5- to 2-digit
  // prefixes and suffixes, followed by the next two numbers.
  @NonNull private List<String> nineLottoNumbers(@Nullable Object numbers) {
    List<?> entries = numbers instanceof List ? (List<?>) numbers : Collections.emptyList();
    String prize = !entries.isEmpty() && entries.get(0) != null ? String.valueOf(entries.get(0)) : "";
    if (!prize.matches("[0-9]{6}")) prize = "------";
    List<String> rendered = new ArrayList<>();
    rendered.add(prize);
    for (int digits = 5; digits >= 2; digits--) {
      rendered.add(prize.substring(0, digits));
      rendered.add(prize.substring(6 - digits));
    }
    for (int consolation = 1; consolation <= 2; consolation++) {
      Object value = consolation < entries.size() ? entries.get(consolation) : null;
      rendered.add(value != null ? String.valueOf(value) : "—");
    }
    return rendered;
  }

  // One number for the first prize, two for each lower prize.
  private void renderSixDPrizes(LinearLayout c, List<?> numbers, int start) {
    int[] headings = {R.string.first_prize, R.string.second_prize, R.string.third_prize,
        R.string.fourth_prize, R.string.fifth_prize};
    int next = start;
    for (int prize = 0; prize < headings.length; prize++) {
      LinearLayout row = new LinearLayout(requireContext());
      row.setGravity(Gravity.CENTER_VERTICAL);
      TextView heading = text(getString(headings[prize]), 16, true);
      heading.setGravity(Gravity.CENTER);
      row.addView(heading, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      LinearLayout prizeNumbers = column();
      row.addView(prizeNumbers, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 4));
      int count = prize == 0 ? 1 : 2;
      int end = next + count;
      addNumberGrid(prizeNumbers, numbers, next, end, 2);
      next = end;
      c.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }
  }

  // Six 5D prizes in two rows of three.
  private void renderTotoFiveD(LinearLayout c, List<?> numbers) {
    int[] headings = {R.string.first_prize, R.string.second_prize, R.string.third_prize,
        R.string.fourth_prize, R.string.fifth_prize, R.string.sixth_prize};
    for (int prize = 0; prize < 6; prize += 3) {
      LinearLayout row = new LinearLayout(requireContext());
      for (int i = prize; i < prize + 3; i++) {
        TextView heading = text(getString(headings[i]), 16, true);
        heading.setGravity(Gravity.CENTER);
        row.addView(heading, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      }
      c.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
      addNumberGrid(c, numbers, prize, prize + 3, 3);
    }
  }

  /**
   * Indexes 0 to 2 are the top prizes. The usual layout then shows 3 to 15 as special and 16 to 25
   * as consolation, five to a row. The damacai6D layout uses 3 to 12 and 13 to 22 in two single
   * columns. Missing numbers show dashes.
   */
  private void renderFourD(LinearLayout c, List<?> numbers, boolean damacai6D, boolean toto4D, @Nullable Object zodiac) {
    // This variant stacks the three prizes at 48 dp each. The zodiac column's 144 dp height equals
    // those three lines, so the icon is centred beside them.
    if (toto4D) {
      LinearLayout top = new LinearLayout(requireContext());
      top.setGravity(Gravity.CENTER_VERTICAL);
      LinearLayout prizes = column();
      top.addView(prizes, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 2));
      int[] headings = {R.string.first_prize, R.string.second_prize, R.string.third_prize};
      for (int i = 0; i < 3; i++) {
        LinearLayout line = new LinearLayout(requireContext());
        TextView heading = text(getString(headings[i]), 16, true);
        heading.setGravity(Gravity.CENTER);
        line.addView(heading, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        TextView number = text(i < numbers.size() && numbers.get(i) != null ? String.valueOf(numbers.get(i)) : "----", 26, true);
        styleDrawNumber(number);
        number.setTag(i);
        number.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        number.setGravity(Gravity.CENTER);
        number.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(number, 12, 26, 1, TypedValue.COMPLEX_UNIT_SP);
        line.addView(number, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        prizes.addView(line, new LinearLayout.LayoutParams(MATCH_PARENT, dp(48)));
      }
      // Centre the zodiac beside the three prizes, without its top margin.
      LinearLayout zodiacColumn = column();
      zodiacColumn.setGravity(Gravity.CENTER);
      top.addView(zodiacColumn, new LinearLayout.LayoutParams(0, dp(144), 1));
      // Only the first animal of a list is shown in this variant.
      addZodiac(zodiacColumn, zodiac instanceof List ? ((List<?>) zodiac).isEmpty() ? null : ((List<?>) zodiac).get(0) : zodiac);
      // addZodiac adds exactly one child, so child 0 is that icon.
      LinearLayout.LayoutParams firstIcon = (LinearLayout.LayoutParams)
          zodiacColumn.getChildAt(0).getLayoutParams();
      firstIcon.topMargin = 0;
      zodiacColumn.getChildAt(0).setLayoutParams(firstIcon);
      c.addView(top, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    } else {
      LinearLayout top = new LinearLayout(requireContext());
      int[] headings = {R.string.first_prize, R.string.second_prize, R.string.third_prize};
      for (int heading : headings) {
        TextView tv = text(getString(heading), 16, true);
        tv.setGravity(Gravity.CENTER);
        top.addView(tv, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      }
      c.addView(top);
      addNumberGrid(c, numbers, 0, 3, 3);
    }
    // Damacai 6D: zodiac row, then special and consolation prizes side by side.
    if (damacai6D) {
      addZodiacRow(c, zodiac);
      LinearLayout result = new LinearLayout(requireContext());
      LinearLayout left = column();
      LinearLayout right = column();
      result.addView(left, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      View divider = new View(requireContext());
      divider.setBackgroundColor(MaterialColors.getColor(result, com.google.android.material.R.attr.colorOutline));
      divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dp(1), MATCH_PARENT);
      dividerParams.topMargin = dp(16);
      result.addView(divider, dividerParams);
      result.addView(right, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      addPlainPrizeHeading(left, R.string.special_prizes);
      addNumberGrid(left, numbers, 3, 13, 1);
      addPlainPrizeHeading(right, R.string.consolation_prizes);
      addNumberGrid(right, numbers, 13, 23, 1);
      c.addView(result, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
      return;
    }
    addPrizeHeading(c, R.string.special_prizes);
    // Thirteen numbers make rows of 5, 5 and 3. addNumberGrid centres the last row.
    addNumberGrid(c, numbers, 3, 16, 5);
    addPrizeHeading(c, R.string.consolation_prizes);
    addNumberGrid(c, numbers, 16, 26, 5);
  }

  /**
   * Always three cells. Missing animals, including a null single value, get the empty icon.
   */
  private void addZodiacRow(LinearLayout c, @Nullable Object zodiac) {
    // Accepts either a list of animals or a single value.
    List<?> animals = zodiac instanceof List ? (List<?>) zodiac : Collections.singletonList(zodiac);
    LinearLayout row = new LinearLayout(requireContext());
    for (int i = 0; i < 3; i++) {
      LinearLayout cell = column();
      row.addView(cell, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      addZodiac(cell, i < animals.size() ? animals.get(i) : null);
    }
    c.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
  }

  private void addZodiac(LinearLayout c, @Nullable Object zodiac) {
    // Matching ignores case and surrounding spaces. A non-string value or an unknown name falls to
    // the empty icon, with a "not available" description.
    String animal = zodiac instanceof String ? ((String) zodiac).trim().toLowerCase(Locale.ROOT) : "";
    int icon = switch (animal) {
      case "rat" -> R.drawable.zodiac_rat;
      case "ox" -> R.drawable.zodiac_ox;
      case "tiger" -> R.drawable.zodiac_tiger;
      case "rabbit" -> R.drawable.zodiac_rabbit;
      case "dragon" -> R.drawable.zodiac_dragon;
      case "snake" -> R.drawable.zodiac_snake;
      case "horse" -> R.drawable.zodiac_horse;
      case "goat" -> R.drawable.zodiac_goat;
      case "monkey" -> R.drawable.zodiac_monkey;
      case "rooster" -> R.drawable.zodiac_rooster;
      case "dog" -> R.drawable.zodiac_dog;
      case "boar" -> R.drawable.zodiac_boar;
      default -> R.drawable.zodiac_empty;
    };
    // Tint white in night mode and opt out of force dark.
    ImageView image = new AppCompatImageView(requireContext());
    image.setImageResource(icon);
    ImageViewCompat.setImageTintList(image, (getResources().getConfiguration().uiMode
        & Configuration.UI_MODE_NIGHT_MASK)
        == Configuration.UI_MODE_NIGHT_YES
        ? ColorStateList.valueOf(Color.WHITE) : null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) image.setForceDarkAllowed(false);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setContentDescription(icon == R.drawable.zodiac_empty ? getString(R.string.zodiac_unavailable)
        : getString(R.string.zodiac_description, localizedZodiac(animal)));
    // The width fills the column and the height is 96 dp, and FIT_CENTER scales the icon inside
    // that box.
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, dp(96));
    p.gravity = Gravity.CENTER_HORIZONTAL;
    p.topMargin = dp(12);
    c.addView(image, p);
  }

  /**
   * Maps an English key to the name at the same position in R.array.zodiac_names, which must list
   * the animals in this order. An unknown name is returned as given.
   */
  private String localizedZodiac(@NonNull String animal) {
    String[] nativeNames = {"rat", "ox", "tiger", "rabbit", "dragon", "snake",
        "horse", "goat", "monkey", "rooster", "dog", "boar"};
    String[] names = getResources().getStringArray(R.array.zodiac_names);
    for (int i = 0; i < nativeNames.length; i++) {
      if (nativeNames[i].equalsIgnoreCase(animal)) return names[i];
    }
    return animal;
  }

  private void addPrizeHeading(LinearLayout c, int title) {
    addDividerHeading(c, getString(title), 16);
  }

  /**
   * Two 1 dp rules with equal weights on either side of the title centre it on the line. The top
   * padding is passed in dp.
   */
  private void addDividerHeading(LinearLayout c, String title, int top) {
    LinearLayout line = new LinearLayout(requireContext());
    line.setGravity(Gravity.CENTER_VERTICAL);
    line.setPadding(0, dp(top), 0, dp(8));
    int outline = MaterialColors.getColor(c, com.google.android.material.R.attr.colorOutline);
    View left = new View(requireContext());
    left.setBackgroundColor(outline);
    left.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    line.addView(left, new LinearLayout.LayoutParams(0, dp(1), 1));
    TextView tv = text(title, 16, true);
    tv.setGravity(Gravity.CENTER);
    tv.setPadding(dp(8), 0, dp(8), 0);
    line.addView(tv, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
    View right = new View(requireContext());
    right.setBackgroundColor(outline);
    right.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    line.addView(right, new LinearLayout.LayoutParams(0, dp(1), 1));
    c.addView(line, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
  }

  // Heading without divider rules, for narrow columns.
  private void addPlainPrizeHeading(LinearLayout c, int title) {
    TextView tv = text(getString(title), 16, true);
    tv.setGravity(Gravity.CENTER);
    tv.setPadding(0, dp(16), 0, dp(8));
    c.addView(tv, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
  }

  /**
   * Lays numbers out in rows of the given width and centres a short last row. For start 3, end 16
   * and 5 columns, rows begin at 3, 8 and 13. The last row has 3 numbers, so offset is 1: columns
   * 1 to 3 hold indexes 13 to 15, and columns 0 and 4 stay empty to keep the widths. Missing
   * numbers show "----".
   */
  private void addNumberGrid(LinearLayout c, List<?> numbers, int start, int end, int columns) {
    for (int row = start; row < end; row += columns) {
      LinearLayout line = new LinearLayout(requireContext());
      int visible = Math.min(columns, end - row);
      int offset = (columns - visible) / 2;
      for (int column = 0; column < columns; column++) {
        int index = row + column - offset;
        boolean occupied = column >= offset && column < offset + visible;
        String number = occupied && index < numbers.size() && numbers.get(index) != null
            ? String.valueOf(numbers.get(index)) : occupied ? "----" : "";
        TextView tv = text(number, columns == 3 ? 26 : 18, true);
        styleDrawNumber(tv);
        // Only real cells get an index tag, so blinking skips the empty padding cells.
        if (occupied) tv.setTag(index);
        tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 12, columns == 3 ? 26 : 18, 1, TypedValue.COMPLEX_UNIT_SP);
        line.addView(tv, new LinearLayout.LayoutParams(0, dp(48), 1));
      }
      c.addView(line, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }
  }

  /**
   * Walks the view tree and flashes every index-tagged TextView whose text differs from the old
   * value at that index. A missing old value counts as "----". The flash runs four 220 ms phases
   * and ends fully opaque.
   */
  private void blinkChangedNumbers(View v, Object previous) {
    if (!(previous instanceof List)) return;
    List<?> old = (List<?>) previous;
    if (v instanceof TextView && v.getTag() instanceof Integer) {
      int i = (Integer) v.getTag();
      String before = i < old.size() && old.get(i) != null ? String.valueOf(old.get(i)) : "----";
      if (!before.contentEquals(((TextView) v).getText())) {
        AlphaAnimation flash = new AlphaAnimation(1f, 0.15f);
        flash.setDuration(220);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(3);
        v.startAnimation(flash);
      }
    } else if (v instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) v;
      for (int i = 0; i < group.getChildCount(); i++) blinkChangedNumbers(group.getChildAt(i), previous);
    }
  }

  /**
   * Generic fallback: each key becomes a bold label, then its value. A "numbers" list uses the
   * five-column grid, and any other value goes through renderValue.
   */
  private void render(LinearLayout c, Map<?, ?> data) {
    for (Map.Entry<?, ?> e : data.entrySet()) {
      c.addView(text(label(String.valueOf(e.getKey())), 14, true));
      if ("numbers".equals(String.valueOf(e.getKey())) && e.getValue() instanceof List) {
        List<?> numbers = (List<?>) e.getValue();
        addNumberGrid(c, numbers, 0, numbers.size(), 5);
        continue;
      }
      renderValue(c, e.getValue());
    }
  }

  /**
   * Nested maps are indented 12 dp and rendered recursively. Lists of plain values are joined on
   * one line, with a dash for an empty list. Lists holding maps or lists render each item in turn.
   */
  private void renderValue(LinearLayout c, Object value) {
    if (value instanceof Map) {
      LinearLayout nested = column();
      nested.setPadding(dp(12), 0, 0, 0);
      c.addView(nested);
      render(nested, (Map<?, ?>) value);
    } else if (value instanceof List) {
      List<?> list = (List<?>) value;
      boolean scalar = true;
      for (Object item : list)
        if (item instanceof Map || item instanceof List) scalar = false;
      if (scalar) {
        List<String> labels = new ArrayList<>();
        for (Object item : list) labels.add(format(item));
        c.addView(text(labels.isEmpty() ? "—" : TextUtils.join("   ·   ", labels), 20, false));
      } else for (Object item : list) renderValue(c, item);
    } else {
      TextView tv = text(format(value), 20, false);
      tv.setTypeface(Typeface.MONOSPACE);
      tv.setTextIsSelectable(true);
      c.addView(tv);
    }
  }
  /**
   * Timestamps use the default locale's date-time format; null shows a dash.
   */
  private String format(Object value) {
    if (value == null) return "—";
    if (value instanceof Timestamp)
      return DateFormat.getDateTimeInstance().format(((Timestamp) value).toDate());
    return String.valueOf(value);
  }
  /**
   * "draw_date" becomes "draw date", and "drawDate" becomes "draw Date".
   */
  private String label(String key) {
    return key.replace('_', ' ').replace('-', ' ').replaceAll("([a-z])([A-Z])", "$1 $2");
  }
  private LinearLayout column() {
    LinearLayout c = new LinearLayout(requireContext());
    c.setOrientation(LinearLayout.VERTICAL);
    return c;
  }
  /**
   * Adds 8 dp of padding above and below, which other builders rely on for spacing.
   */
  private TextView text(String value, int sp, boolean bold) {
    TextView t = new TextView(requireContext());
    t.setText(value);
    t.setTextSize(sp);
    t.setPadding(0, dp(8), 0, dp(8));
    if (bold) t.setTypeface(null, Typeface.BOLD);
    return t;
  }
  // Draw number colour follows the night mode.
  private void styleDrawNumber(@NonNull TextView tv) {
    // Reads the night-mode bits each time, so numbers built after a configuration change use the
    // matching colour.
    int night = getResources().getConfiguration().uiMode &
        Configuration.UI_MODE_NIGHT_MASK;
    tv.setTextColor(ContextCompat.getColor(requireContext(),
        night == Configuration.UI_MODE_NIGHT_YES ? R.color.draw_number_dark : R.color.draw_number_light));
  }
  /**
   * Rounds to the nearest pixel. For example, 16 dp at density 2.75 gives 44 px.
   */
  private int dp(int v) {
    return Math.round(v * getResources().getDisplayMetrics().density);
  }

  /**
   * Per-game state: the views listen updates, plus the draw shown, its data and the live
   * registration.
   */
  private static final class GameCard {
    final String provider;
    final String game;
    final TextView status;
    final LinearProgressIndicator loading;
    final LinearLayout results;
    final LinearLayout jackpots;
    final MaterialButton retry;
    /**
     * Id of the draw on screen. It is null when nothing is shown, and it decides whether an empty
     * cached result clears the card.
     */
    String drawDate;
    ListenerRegistration listener;
    /**
     * Last rendered data. It is compared to skip needless redraws, used for blinking changed
     * numbers, and, for the "4d" card, read for shared jackpots.
     */
    Map<String, Object> previousData;
    /**
     * Bumped by stop. Each listen captures it, and its callback runs only while the value is
     * unchanged.
     */
    int generation;
    GameCard(String provider, String game, TextView status, LinearProgressIndicator loading, LinearLayout results,
        LinearLayout jackpots, MaterialButton retry) {
      this.provider = provider;
      this.game = game;
      this.status = status;
      this.loading = loading;
      this.results = results;
      this.jackpots = jackpots;
      this.retry = retry;
    }
    /**
     * Bumping the generation before removal also drops a callback that was already queued before
     * remove ran.
     */
    void stop() {
      generation++;
      if (listener != null) listener.remove();
      listener = null;
    }
  }
}
