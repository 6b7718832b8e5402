/*
 * Holds process-wide subscription state for one subscription product, wrapping the Play Billing
 * client and notifying observers. refresh connects if needed, then load queries owned
 * subscriptions followed by product details; purchase re-fetches details and launches checkout;
 * onPurchasesUpdated handles the outcome. Every async callback is reposted to the main looper and
 * dropped if generation changed, which close increments to invalidate outstanding work. The
 * activity reads the package-private fields directly, and message is a string resource id
 * describing the current state.
 */
package mobi.ixlarel.my4d;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PremiumBilling implements PurchasesUpdatedListener {
  static final String PRODUCT_ID = "adfree";
  private static PremiumBilling instance;

  private final Context context;
  /**
   * Billing callbacks are reposted here so that state fields and observers are touched only on the
   * main thread.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  private final Set<Observer> observers = new HashSet<>();
  /**
   * Tokens whose acknowledgement is in flight. Set.add returns false for a token already present,
   * so a second process() run before the first acknowledgement returns does not acknowledge it
   * twice.
   */
  private final Set<String> acknowledging = new HashSet<>();
  private BillingClient client;
  private boolean active;
  private boolean ownershipKnown;
  boolean pending;
  private boolean connecting;
  private boolean refreshing;
  boolean purchasing;
  private boolean acknowledgementFailed;
  private boolean simulatedSubscriber;
  /**
   * Each async request snapshots this value and its callback returns early on mismatch, so work
   * started before close() cannot change state afterwards.
   */
  private int generation;

  ProductDetails product;
  int message = R.string.billing_loading;

  interface Observer { void changed(); }

  static synchronized PremiumBilling get(Context context) {
    // Keeps the application context, so the process-lifetime singleton does not hold on to the
    // calling activity.
    if (instance == null) instance = new PremiumBilling(context.getApplicationContext());
    return instance;
  }

  private PremiumBilling(Context context) {
    this.context = context;
    this.simulatedSubscriber = false;
  }

  boolean isActive() {
    return isSimulatedSubscriber() || active;
  }

  boolean isOwnershipKnown() {
    return isSimulatedSubscriber() || ownershipKnown;
  }

  int statusMessage() {
    return isSimulatedSubscriber() ? R.string.premium_active : message;
  }

  void observe(Observer observer) {
    observers.add(observer);
    // The immediate callback lets a new observer render current state without waiting for the next
    // change.
    observer.changed();
  }

  void remove(Observer observer) {
    observers.remove(observer);
  }

  private void changed() {
    // Iterates over a copy, so an observer may register or unregister during notification without
    // a ConcurrentModificationException.
    for (Observer observer : new ArrayList<>(observers)) observer.changed();
  }

  private boolean ok(BillingResult result) {
    return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
  }

  void refresh() {
    // Prevents overlapping cycles: a call made while connecting, loading or checking out does
    // nothing.
    if (connecting || refreshing || purchasing) return;
    if (client == null) {
      client = BillingClient.newBuilder(context)
          .setListener(this)
          .enablePendingPurchases(PendingPurchasesParams.newBuilder()
              .enableOneTimeProducts().enablePrepaidPlans().build())
          .enableAutoServiceReconnection()
          .build();
    }
    // An already connected client skips straight to the queries.
    if (client.isReady()) {
      load();
      return;
    }
    connecting = true;
    message = R.string.billing_loading;
    changed();
    int current = generation;
    client.startConnection(new BillingClientStateListener() {
      @Override public void onBillingSetupFinished(BillingResult result) {
        main.post(() -> {
          if (current != generation) return;
          connecting = false;
          if (ok(result)) load();
          else {
            message = R.string.billing_unavailable;
            changed();
          }
        });
      }

      // A disconnect only updates the message; the client was built with automatic service
      // reconnection.
      @Override public void onBillingServiceDisconnected() {
        main.post(() -> {
          if (current != generation) return;
          message = R.string.billing_unavailable;
          changed();
        });
      }
    });
  }

  private void load() {
    refreshing = true;
    // Resetting these makes the activity hide plans until both queries have returned.
    ownershipKnown = false;
    product = null;
    message = R.string.billing_loading;
    changed();
    int current = generation;
    QueryPurchasesParams purchaseQuery = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS).build();
    client.queryPurchasesAsync(purchaseQuery, (result, purchases) -> main.post(() -> {
      if (current != generation) return;
      if (!ok(result)) {
        refreshing = false;
        message = R.string.billing_unavailable;
        changed();
        return;
      }
      process(purchases);
      // Set after purchases are processed but before product details arrive, so this changed()
      // call can already show the active card.
      ownershipKnown = true;
      changed();
      client.queryProductDetailsAsync(productQuery(), (billingResult, details) -> main.post(() -> {
        if (current != generation) return;
        refreshing = false;
        // A failed details query leaves product null, which leads to product_unavailable unless
        // the user is active or pending.
        if (ok(billingResult))
          for (ProductDetails candidate : details.getProductDetailsList())
            if (PRODUCT_ID.equals(candidate.getProductId())) product = candidate;
        // Priority order: active (purchase_ack_retry if an acknowledgement failed, else
        // premium_active), then pending, then a missing product, else choose_plan.
        message = active ? (acknowledgementFailed ? R.string.purchase_ack_retry
            : R.string.premium_active) : pending ? R.string.purchase_pending
            : product == null ? R.string.product_unavailable : R.string.choose_plan;
        changed();
      }));
    }));
  }

  private QueryProductDetailsParams productQuery() {
    return QueryProductDetailsParams.newBuilder()
        .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRODUCT_ID).setProductType(BillingClient.ProductType.SUBS).build()))
        .build();
  }

  private void process(List<Purchase> purchases) {
    // Recomputed from scratch on every call, so an expired or refunded purchase no longer counts
    // once it is absent from the list.
    active = false;
    pending = false;
    acknowledgementFailed = false;
    for (Purchase purchase : purchases) {
      // Purchases for any other product are ignored.
      if (!purchase.getProducts().contains(PRODUCT_ID)) continue;
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) pending = true;
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
      active = true;
      if (!purchase.isAcknowledged() && acknowledging.add(purchase.getPurchaseToken())) {
        String token = purchase.getPurchaseToken();
        int current = generation;
        client.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
            result -> main.post(() -> {
              // The token is always released, so a later process() can retry it; failures that
              // arrive after close() are ignored.
              acknowledging.remove(token);
              if (current == generation && !ok(result)) {
                acknowledgementFailed = true;
                message = R.string.purchase_ack_retry;
                changed();
              }
            }));
      }
    }
  }

  void purchase(Activity activity, ProductDetails.SubscriptionOfferDetails offer) {
    if (isSimulatedSubscriber()) return;
    // When not in a purchasable state, refresh is started instead, which also reconnects a missing
    // or unready client.
    if (!isOwnershipKnown() || isActive() || pending || purchasing || client == null
        || !client.isReady()) {
      refresh();
      return;
    }
    purchasing = true;
    message = R.string.opening_checkout;
    changed();
    int current = generation;
    // Re-queries details so the offer token taken from the UI is checked against the current
    // catalog before checkout.
    client.queryProductDetailsAsync(productQuery(), (result, details) -> main.post(() -> {
      if (current != generation) return;
      // A finishing or destroyed activity cannot host the billing flow, so the purchasing flag is
      // simply cleared.
      if (activity.isFinishing() || activity.isDestroyed()) {
        purchasing = false;
        changed();
        return;
      }
      ProductDetails selectedProduct = null;
      ProductDetails.SubscriptionOfferDetails selectedOffer = null;
      if (ok(result))
        for (ProductDetails candidateProduct : details.getProductDetailsList()) {
          if (!PRODUCT_ID.equals(candidateProduct.getProductId())
              || candidateProduct.getSubscriptionOfferDetails() == null) continue;
          for (ProductDetails.SubscriptionOfferDetails candidateOffer
              : candidateProduct.getSubscriptionOfferDetails())
            if (candidateOffer.getOfferToken().equals(offer.getOfferToken())) {
              selectedProduct = candidateProduct;
              selectedOffer = candidateOffer;
              break;
            }
          if (selectedOffer != null) break;
        }
      // When the offer no longer exists, product is cleared so the activity stops showing plans,
      // and plan_changed is shown.
      if (selectedProduct == null || selectedOffer == null) {
        purchasing = false;
        message = R.string.plan_changed;
        product = null;
        changed();
        return;
      }
      BillingFlowParams flow = BillingFlowParams.newBuilder()
          .setProductDetailsParamsList(Collections.singletonList(
              BillingFlowParams.ProductDetailsParams.newBuilder()
                  .setProductDetails(selectedProduct)
                  .setOfferToken(selectedOffer.getOfferToken()).build()))
          .build();
      BillingResult launch = client.launchBillingFlow(activity, flow);
      if (!ok(launch)) {
        purchasing = false;
        message = R.string.checkout_failed;
        changed();
        // An already-owned response starts a refresh so the existing subscription is picked up and
        // shown.
        if (launch.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) refresh();
      }
    }));
  }

  @Override public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // The snapshot is taken on the callback thread before reposting, so a close() in between drops
    // this result.
    int current = generation;
    main.post(() -> {
      if (current != generation || client == null) return;
      purchasing = false;
      if (ok(result)) {
        // purchases may be null even on success. The follow-up refresh reloads ownership and
        // product details from the server.
        if (purchases != null) process(purchases);
        changed();
        refresh();
      } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        refresh();
      } else {
        message = result.getResponseCode()
            == BillingClient.BillingResponseCode.USER_CANCELED
            ? R.string.purchase_cancelled : R.string.checkout_failed;
        changed();
      }
    });
  }

  void close() {
    // Invalidates every outstanding posted callback. active, pending and message keep their last
    // values until the next load.
    generation++;
    if (client != null) client.endConnection();
    client = null;
    connecting = false;
    refreshing = false;
    purchasing = false;
    ownershipKnown = false;
    product = null;
    acknowledging.clear();
  }

  boolean isSimulatedSubscriber() {
    return false;
  }

  void setSimulatedSubscriber(boolean enabled) {
  }
}
