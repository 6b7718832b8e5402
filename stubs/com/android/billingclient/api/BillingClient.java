// Stand-in for Play Billing (not the real library, which needs the Play Store app).
// It answers unpaid: the connection succeeds, there are no purchases unless a test sets them with
// setPurchases, the store lists the subscription "adfree" with one auto-renewing monthly offer,
// checkout answers USER_CANCELED and acknowledgements succeed. Replies come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Play Billing's build throws without a purchases listener or pending-purchase support;
         * this one checks neither.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final ProductDetails ADFREE = new ProductDetails("adfree",
            Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("adfree-monthly",
                    Collections.singletonList(new ProductDetails.PricingPhase("RM 4.90", "P1M",
                            ProductDetails.RecurrenceMode.INFINITE_RECURRING, 0)))));
    private static volatile List<Purchase> purchases = Collections.emptyList();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The purchases the store reports from now on; only a test sets them. */
    public static void setPurchases(List<Purchase> owned) {
        purchases = new ArrayList<>(owned);
    }

    /**
     * Only the connection reply makes this true, yet no call here checks it; Play Billing answers
     * SERVICE_DISCONNECTED while not ready.
     */
    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * This stub ignores the requested product type; Play Billing lists only purchases of that
     * type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener response) {
        List<Purchase> owned = purchases;
        post(() -> response.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener response) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (ADFREE.getProductId().equals(product.productId)
                    && ProductType.SUBS.equals(product.productType)) {
                found.add(ADFREE);
            }
        }
        post(() -> response.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK),
                new QueryProductDetailsResult(found)));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener response) {
        post(() -> response.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED),
                null));
        return BillingResult.of(BillingResponseCode.OK);
    }

    private static void post(Runnable reply) {
        new Handler(Looper.getMainLooper()).post(reply);
    }
}
