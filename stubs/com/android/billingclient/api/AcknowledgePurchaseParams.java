// Stand-in for Play Billing (not the real library, which needs the Play Store app).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    public static final class Builder {
        /**
         * This stub drops the token, which Play Billing keeps.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
