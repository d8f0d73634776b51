/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient is not served
 * here). It answers as the store does for a user who pays for nothing: a purchase ends
 * USER_CANCELED, consuming any token fails with ITEM_NOT_OWNED, purchase queries are empty. Its
 * products come from the JSON file that the system property billing.catalog names, read at each
 * query: an array of {"productId", "price", "price_currency_code", "price_amount_micros"}. With no
 * such property the store has no products. Answers come later on the main thread, as the real
 * client's do; after endConnection they are SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The one feature this store has: product details queries.
    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; the real builder's build throws unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    private BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(connected ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED).build();
    }

    private static Map<String, JSONObject> catalogue() {
        Map<String, JSONObject> products = new HashMap<>();
        String file = System.getProperty("billing.catalog");
        if (file == null) {
            return products;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                products.put(array.getJSONObject(i).getString("productId"), array.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("unreadable billing.catalog " + file, e);
        }
        return products;
    }

    /**
     * onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        Map<String, JSONObject> catalogue = catalogue();
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (catalogue.containsKey(product.productId)) {
                list.add(new ProductDetails(catalogue.get(product.productId)));
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        Map<String, JSONObject> catalogue = catalogue();
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            if (catalogue.containsKey(sku)) {
                list.add(new SkuDetails(catalogue.get(sku)));
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        handler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    /**
     * The activity and params are ignored: no purchase screen opens, and while disconnected no
     * listener call is made at all.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (connected) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored here.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        handler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }
}
