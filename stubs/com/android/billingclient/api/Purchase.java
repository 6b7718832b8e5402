// Stand-in for Play Billing (not the real library, which needs the Play Store app).
// A purchase is made from JSON: {"productIds": [...], "purchaseState": 1 (PURCHASED) or 2
// (PENDING), "acknowledged": true or false, "purchaseToken": "..."}.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final List<String> products = new ArrayList<>();
    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;

    /**
     * This stub drops the signature, which Play Billing's Purchase keeps.
     */
    public Purchase(String json, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        // Without a productIds array this throws; Play Billing also accepts a single productId.
        JSONArray ids = purchase.getJSONArray("productIds");
        for (int index = 0; index < ids.length(); index++) {
            products.add(ids.getString(index));
        }
        purchaseState = purchase.getInt("purchaseState");
        acknowledged = purchase.optBoolean("acknowledged");
        purchaseToken = purchase.getString("purchaseToken");
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
