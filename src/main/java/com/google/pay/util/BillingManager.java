/*
 * Wraps the Play Billing client for one activity and funnels results to one
 * BillingUpdatesListener. The constructor builds the client with this object as purchase listener
 * and starts connecting. Success reaches the listener only as onBillingClientSetupFinished, while
 * a failed setup or a disconnect is only logged and nothing reconnects. Purchases, purchase
 * queries and consumes report through the listener's callbacks. The two product-details queries
 * answer to the listener passed in, and isFeatureSupported returns at once. destroy ends the
 * connection.
 */
package com.google.pay.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dradelin.util.Debug;

import java.util.Collections;
import java.util.List;

/**
 * 谷歌支付客户端的封装：创建时连接，每个结果都交给BillingUpdatesListener
 */
public class BillingManager implements PurchasesUpdatedListener {
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult billingResult);

        /**
         * purchases is null when initiatePurchaseFlow reports a failure.
         */
        void onPurchasesUpdated(int respondCode, List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener updatesListener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        // With this object as listener, outcomes of launchBillingFlow arrive in onPurchasesUpdated
        // below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK is forwarded; any other code is just logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    updatesListener.onBillingClientSetupFinished();
                } else {
                    Debug.Error("Billing setup failed: " + billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Debug.Warning("Billing service disconnected");
            }
        });
    }

    public boolean isFeatureSupported(String feature) {
        // Any code other than OK, errors included, counts as not supported.
        return billingClient.isFeatureSupported(feature).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> productList, ProductDetailsResponseListener listener) {
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), listener);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        // The SKU results go to the given listener, not to updatesListener.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), listener);
    }

    public void consumeAsync(String purchaseToken) {
        // The token and result are forwarded on success and on failure alike.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (billingResult, token) -> updatesListener.onConsumeFinished(token, billingResult));
    }

    /**
     * Looks the product up, then opens the purchase screen; its outcome comes back through
     * onPurchasesUpdated. An unknown product is reported there as ITEM_UNAVAILABLE.
     */
    public void initiatePurchaseFlow(String productId) {
        queryProductDetailsAsync(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()), (billingResult, list) -> {
            int responseCode = billingResult.getResponseCode();
            // The first details entry is used to open the purchase screen.
            if (responseCode == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build())).build();
                responseCode = billingClient.launchBillingFlow(activity, params).getResponseCode();
            } else if (responseCode == BillingClient.BillingResponseCode.OK) {
                // A successful query that found no product becomes ITEM_UNAVAILABLE.
                responseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
            }
            // Only failures are reported here: OK from launchBillingFlow means the screen opened,
            // and the outcome arrives through onPurchasesUpdated. A failed product query, for
            // example, is reported with its code and null purchases.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                updatesListener.onPurchasesUpdated(responseCode, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The response code and list are forwarded as they are; the list may be null.
        updatesListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    /**
     * Reports the purchases the store holds for this user through onPurchasesUpdated.
     */
    public void queryPurchases() {
        // The same handler receives this result, so the listener cannot tell a query result from a
        // new purchase.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
    }

    /**
     * Refreshes the store's local purchase history, then reports the purchases again.
     */
    public void queryPurchaseHistoryAsync() {
        // The history records and result code are ignored; queryPurchases runs even when the
        // history query failed.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, records) -> queryPurchases());
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
