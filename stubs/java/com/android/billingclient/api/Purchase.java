// Stand-in for Google Play Billing Library 1.x Purchase and Purchase.PurchasesResult.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String sku;

    /** A purchase as the store delivers it: its JSON data (the product in "productId") and signature. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
