/* Stand-in for Google Play Billing (not served here), see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /**
     * Never null here; the real method gives null for subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return json.optString("price");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }
    }
}
