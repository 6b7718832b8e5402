// Stand-in for Play Billing (not the real library, which needs the Play Store app).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static final class Builder {
        /**
         * The type is dropped; Play Billing's build requires it.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
