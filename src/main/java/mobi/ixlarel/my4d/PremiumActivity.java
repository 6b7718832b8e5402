/*
 * Builds the premium subscription screen in code and keeps its changing part in step with the
 * shared PremiumBilling instance. onCreate gets the singleton and builds the fixed page once:
 * hero, benefits, status line, an empty plans container, legal text, and restore and manage
 * buttons. onStart registers the activity as an observer, which calls changed() at once, and
 * onStop unregisters it. Each changed() clears the plans container and refills it from billing
 * state: an active card when subscribed, otherwise one card per non-installment offer priced from
 * its pricing phases. The card, label and action helpers append styled views to a parent, so
 * on-screen order follows call order.
 */
package mobi.ixlarel.my4d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;

import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.List;

public class PremiumActivity extends InfoActivity implements PremiumBilling.Observer {

  private PremiumBilling billing;
  private TextView status;
  private LinearLayout plans;
  private MaterialButton restore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setup(R.string.premium);
    // Must be assigned before buildPage, because the restore button's billing::refresh method
    // reference evaluates billing at that point and would throw a NullPointerException on null.
    billing = PremiumBilling.get(this);
    buildPage();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // observe calls changed() immediately, so the plans list is rebuilt from current state each
    // time the screen becomes visible. The status, plans and restore views it touches already
    // exist because onCreate ran buildPage.
    billing.observe(this);
  }

  @Override
  protected void onStop() {
    // The billing singleton outlives this activity and holds observers strongly, so without
    // removal it would keep updating this activity's views after it stops.
    billing.remove(this);
    super.onStop();
  }

  @Override
  public void changed() {
    // Rebuilding from scratch keeps repeated notifications from stacking duplicate cards.
    plans.removeAllViews();
    status.setText(billing.statusMessage());
    // Hidden only for the choose_plan message; loading, pending, failure and active messages stay
    // visible above the cards.
    status.setVisibility(
        billing.statusMessage() == R.string.choose_plan ? View.GONE : View.VISIBLE);
    // Restore is disabled while a checkout is in flight; refresh would return early then anyway.
    restore.setEnabled(!billing.purchasing);
    if (billing.isActive()) {
      LinearLayout card = card(plans);
      label(card, getString(R.string.premium_youre_in), 24, true);
      label(card, getString(R.string.premium_active_detail), 15, false);
      action(card, getString(R.string.manage_subscription), this::manageSubscription, true);
    }
    // Plans appear only once product details are loaded, the ownership query has finished, and
    // there is no active subscription and no pending purchase. Otherwise only the status text and
    // the fixed buttons show.
    if (billing.product != null && billing.isOwnershipKnown()
        && !billing.isActive() && !billing.pending) {
      List<ProductDetails.SubscriptionOfferDetails> offers =
          billing.product.getSubscriptionOfferDetails();
      int visiblePlans = 0;
      if (offers != null)
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
          // Installment offers are neither shown nor counted toward visiblePlans.
          if (offer.getInstallmentPlanDetails() != null) continue;
          StringBuilder secondary = new StringBuilder();
          List<ProductDetails.PricingPhase> phases =
              offer.getPricingPhases().getPricingPhaseList();
          // Phases after the first become secondary lines; phase 0 is shown large in the row
          // below. For example, an introductory phase followed by a recurring monthly phase yields
          // one line built from then_price, the monthly price, the period text and auto_renews.
          for (int index = 1; index < phases.size(); index++) {
            ProductDetails.PricingPhase following = phases.get(index);
            if (secondary.length() > 0) secondary.append("\n");
            secondary.append(getString(R.string.then_price)).append(" ");
            secondary.append(following.getFormattedPrice())
                .append(" / ").append(period(following.getBillingPeriod()))
                .append(" · ");
            // Renewal wording rule, repeated for the first phase below: infinite recurrence gives
            // auto_renews, a positive cycle count gives billing_cycles with that count, anything
            // else gives non_renewing.
            if (following.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING)
              secondary.append(getString(R.string.auto_renews));
            else if (following.getBillingCycleCount() > 0)
              secondary.append(getString(R.string.billing_cycles,
                  following.getBillingCycleCount()));
            else secondary.append(getString(R.string.non_renewing));
          }
          LinearLayout card = card(plans);
          label(card, getString(R.string.premium_plan_label), 12, true);
          // An offer with an empty phase list still gets its label and subscribe button, but no
          // price row.
          if (!phases.isEmpty()) {
            ProductDetails.PricingPhase initial = phases.get(0);
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            card.addView(row,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            label(row, initial.getFormattedPrice(), 34, true)
                .setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 makes the column take whatever width the price label leaves
            // in the row.
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            columnParams.setMarginStart(dp(16));
            row.addView(column, columnParams);
            label(column,
                getString(R.string.premium_per_period, period(initial.getBillingPeriod())),
                15, false);
            String renewal = initial.getRecurrenceMode()
                == ProductDetails.RecurrenceMode.INFINITE_RECURRING
                ? getString(R.string.auto_renews)
                : initial.getBillingCycleCount() > 0
                    ? getString(R.string.billing_cycles, initial.getBillingCycleCount())
                    : getString(R.string.non_renewing);
            label(column, renewal, 13, false);
          }
          if (secondary.length() > 0) label(card, secondary.toString(), 14, false);
          // The lambda captures this offer. purchase re-queries the catalog and matches it by
          // offer token, so a stale offer is rejected there.
          MaterialButton subscribe = action(card, getString(R.string.premium_subscribe_google),
              () -> billing.purchase(this, offer), true);
          subscribe.setEnabled(!billing.purchasing);
          visiblePlans++;
        }
      // Covers a null offer list and lists made only of installment offers, showing a single
      // product_unavailable card.
      if (visiblePlans == 0)
        label(card(plans), getString(R.string.product_unavailable), 15, false);
    }
  }

  private void buildPage() {
    content.setPadding(dp(20), dp(12), dp(20), dp(32));

    LinearLayout hero = new LinearLayout(this);
    hero.setOrientation(LinearLayout.VERTICAL);
    hero.setPadding(dp(24), dp(26), dp(24), dp(26));
    GradientDrawable gradient = new GradientDrawable(
        GradientDrawable.Orientation.TL_BR,
        new int[] {0xFF101D48, 0xFF234982});
    gradient.setCornerRadius(dp(24));
    hero.setBackground(gradient);
    content.addView(hero,
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    TextView title = label(hero, getString(R.string.premium_hero_title), 30, true);
    title.setTextColor(0xFFFFFFFF);
    TextView subtitle = label(hero, getString(R.string.premium_hero_description), 16, false);
    subtitle.setTextColor(0xFFDCE7FF);

    // card() nests the returned layout inside a MaterialCardView, so the top margin has to go on
    // the card, which is that layout's parent. Its params are LinearLayout.LayoutParams because
    // card() added it with those.
    LinearLayout benefits = card(content);
    ((LinearLayout.LayoutParams) ((View) benefits.getParent()).getLayoutParams())
        .topMargin = dp(20);
    benefit(benefits, R.drawable.ic_premium, R.string.premium_benefit_ads,
        R.string.premium_benefit_ads_detail);
    benefit(benefits, R.drawable.ic_intelligence, R.string.premium_benefit_latest_ai,
        R.string.premium_benefit_latest_ai_detail);
    benefit(benefits, R.drawable.ic_prediction, R.string.premium_benefit_algorithms,
        R.string.premium_benefit_algorithms_detail);
    benefit(benefits, R.drawable.ic_notifications, R.string.premium_benefit_notifications,
        R.string.premium_benefit_notifications_detail);

    // Starts empty; changed() fills in the text and sets its visibility.
    status = label(content, "", 14, false);
    status.setGravity(Gravity.CENTER);
    status.setPadding(dp(8), dp(12), dp(8), dp(12));
    // A polite live region makes screen readers announce status changes, such as loading giving
    // way to an error.
    status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

    // changed() only ever clears and fills this container, so the fixed views around it stay in
    // place between status and legal text.
    plans = new LinearLayout(this);
    plans.setOrientation(LinearLayout.VERTICAL);
    content.addView(plans,
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    TextView legal = label(content, getString(R.string.premium_google_payment), 13, true);
    legal.setGravity(Gravity.CENTER);
    TextView terms = label(content, getString(R.string.subscription_terms), 12, false);
    terms.setLineSpacing(dp(3), 1f);
    // Kept in a field so changed() can toggle it. refresh returns early while a connection,
    // refresh or purchase is in progress, so repeated taps do not start overlapping queries.
    restore = action(content, getString(R.string.restore_purchases), billing::refresh, false);
    action(content, getString(R.string.manage_subscription), this::manageSubscription, false);
  }

  private void benefit(LinearLayout parent, int icon, int title, int description) {
    LinearLayout row = new LinearLayout(this);
    row.setGravity(Gravity.TOP);
    row.setPadding(0, dp(10), 0, dp(10));
    ImageView image = new ImageView(this);
    image.setImageResource(icon);
    image.setImageTintList(
        ColorStateList.valueOf(color(androidx.appcompat.R.attr.colorPrimary)));
    // The icon is decorative; the title and detail text beside it carry the meaning for screen
    // readers.
    image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(24), dp(24));
    imageParams.setMarginEnd(dp(14));
    imageParams.topMargin = dp(4);
    row.addView(image, imageParams);
    LinearLayout text = new LinearLayout(this);
    text.setOrientation(LinearLayout.VERTICAL);
    row.addView(text, new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    label(text, getString(title), 16, true);
    label(text, getString(description), 14, false);
    parent.addView(row,
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Returns the padded inner vertical layout rather than the card, so callers add content inside
   * the card's padding. Each card gets a 12dp bottom margin to separate stacked cards.
   */
  private LinearLayout card(LinearLayout parent) {
    MaterialCardView card = new MaterialCardView(this);
    card.setRadius(dp(20));
    card.setCardElevation(0);
    card.setStrokeWidth(dp(1));
    card.setStrokeColor(color(com.google.android.material.R.attr.colorOutlineVariant));
    card.setCardBackgroundColor(
        color(com.google.android.material.R.attr.colorSurfaceContainer));
    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    cardParams.bottomMargin = dp(12);
    parent.addView(card, cardParams);
    LinearLayout inner = new LinearLayout(this);
    inner.setOrientation(LinearLayout.VERTICAL);
    inner.setPadding(dp(20), dp(14), dp(20), dp(18));
    card.addView(inner);
    return inner;
  }

  /**
   * size is passed to setTextSize(float), so it is in sp. strong selects bold text in
   * colorOnSurface; otherwise the text uses colorOnSurfaceVariant.
   */
  private TextView label(LinearLayout parent, String text, int size, boolean strong) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextSize(size);
    view.setTextColor(
        color(strong
            ? com.google.android.material.R.attr.colorOnSurface
            : com.google.android.material.R.attr.colorOnSurfaceVariant));
    if (strong) view.setTypeface(view.getTypeface(), Typeface.BOLD);
    view.setPadding(0, dp(4), 0, dp(4));
    parent.addView(view,
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  /**
   * Opens a view intent for the subscriptions page, adding the product id and this app's package
   * as query parameters. When no app can handle the intent, a long toast appears instead.
   */
  private void manageSubscription() {
    Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
        .appendQueryParameter("sku", PremiumBilling.PRODUCT_ID)
        .appendQueryParameter("package", getPackageName()).build();
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException error) {
      Toast.makeText(this, R.string.browser_unavailable, Toast.LENGTH_LONG).show();
    }
  }

  private MaterialButton action(LinearLayout parent, String text, Runnable listener,
      boolean primary) {
    // The three-argument constructor's style attribute chooses between the filled and the outlined
    // Material button style.
    MaterialButton button = new MaterialButton(this, null, primary
        ? com.google.android.material.R.attr.materialButtonStyle
        : com.google.android.material.R.attr.materialButtonOutlinedStyle);
    button.setText(text);
    button.setAllCaps(false);
    button.setCornerRadius(dp(14));
    button.setMinHeight(dp(54));
    if (primary) {
      // Primary buttons override the theme tint and text colour with fixed values; outlined
      // buttons keep theme colours.
      button.setBackgroundTintList(ColorStateList.valueOf(0xFFFFB74D));
      button.setTextColor(0xFF211400);
    }
    button.setOnClickListener(view -> listener.run());
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Primary buttons sit 12dp below the previous view and secondary ones 2dp, so the stacked
    // restore and manage buttons stay close together.
    buttonParams.topMargin = dp(primary ? 12 : 2);
    parent.addView(button, buttonParams);
    return button;
  }

  private int dp(int value) {
    // Converts dp to pixels, rounding to the nearest integer; for example, 20 at density 2.75
    // gives 55.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  private int color(int attribute) {
    // Resolves the theme colour attribute through the content view's context, so it follows the
    // current light or dark theme.
    return MaterialColors.getColor(content, attribute);
  }

  /**
   * Turns an ISO-8601 billing period into a localized plural of its largest nonzero unit among
   * years, months and days. "P1Y6M" gives years with 1 and drops the months; "P1W" parses as 7
   * days. Unparseable or all-zero periods fall back to the raw string.
   */
  private String period(String iso) {
    try {
      Period period = Period.parse(iso);
      if (period.getYears() > 0)
        return getResources().getQuantityString(R.plurals.years, period.getYears(),
            period.getYears());
      if (period.getMonths() > 0)
        return getResources().getQuantityString(R.plurals.months, period.getMonths(),
            period.getMonths());
      if (period.getDays() > 0)
        return getResources().getQuantityString(R.plurals.days, period.getDays(),
            period.getDays());
    } catch (DateTimeParseException ignored) {
    }
    return iso;
  }
}
