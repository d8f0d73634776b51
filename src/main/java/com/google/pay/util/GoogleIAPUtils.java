package com.google.pay.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*谷歌工具库，提供商品获取、购买、消耗等公用方法*/

public class GoogleIAPUtils {
    /**
     * Shared by every static method. It is null before initIAP and after destroyBillingManager,
     * and while it is null the purchase, consume and query entry points do nothing.
     */
    private static BillingManager billingManager;
    /*输入json字符串。例：["gold6","gold12"]*/
    public static void initIAP(final String productIDJson,final String IsSubscription){
        // The previous manager is torn down first, so calling initIAP again does not leave an
        // older manager and its listener alive beside the new one.
        destroyBillingManager();
        billingManager = new BillingManager(MainActivity.getUnityActivity(), new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                /*连接成功了，可以获取商品信息，购买*/
                try {
                    //解析Json字符串到JsonArry
                    JSONArray ProductIDList = new JSONArray(productIDJson);
                    //兼容版本分4、5版本获取商品接口，
                    boolean IsSdk5 = billingManager.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                    // The feature check runs against the client that has just connected, which is
                    // why both query paths live inside this setup-finished callback.
                    if(IsSdk5){
                        //这个方法是 5 版本的
                        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for (int i = 0; i < ProductIDList.length(); i++) {
                            // Every ID is requested as a one-time INAPP product on both paths, so
                            // subscription IDs get no details here.
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(ProductIDList.getString(i))
                                    .setProductType(BillingClient.ProductType.INAPP).build());
                        }
                        billingManager.queryProductDetailsAsync(productList, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                try {
                                    ArrayList<ProductData> productDatas = new ArrayList<>();
                                    // On any other code the list stays empty and
                                    // NotifyProductList sends the error form.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        for (int i = 0; i < list.size(); ++i) {
                                            ProductDetails productDetails = list.get(i);
                                            // Prices come from the one-time offer. Amount micros
                                            // are millionths of the currency unit, so 0.99 USD
                                            // arrives as 990000.
                                            ProductData product = new ProductData(productDetails.getProductId(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                            productDatas.add(product);
                                        }
                                    }
                                    // An exception while building the entries skips this call, so
                                    // Unity gets no ProductList reply at all and the error is only
                                    // logged.
                                    NotifyProductList(billingResult, productDatas);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        //这个方法是 4版本的
                        List<String> productList = new ArrayList<>();
                        for (int i = 0; i < ProductIDList.length(); i++) {
                            productList.add(ProductIDList.getString(i));
                        }
                        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productList, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                ArrayList<ProductData> productDatas = new ArrayList<>();
                                // Unlike the newer path, entries are collected whenever the list
                                // is non-empty, whatever the response code. NotifyProductList
                                // still drops them unless the code is OK.
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); ++i) {
                                        SkuDetails skuDetails = list.get(i);
                                        ProductData product = new ProductData(skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getPriceCurrencyCode(), skuDetails.getPriceAmountMicros());
                                        productDatas.add(product);
                                    }
                                }
                                NotifyProductList(billingResult, productDatas);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Reached when productIDJson is not a valid JSON array or an entry can't be
                    // read as a string. Nothing is sent to Unity in that case.
                    e.printStackTrace();
                }

            }
            //消耗商品回调
            @Override
            public void onConsumeFinished(String token, BillingResult billingResult) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", UnityConst.IAPConsume);
                    // stateCode is "0" whether or not the consume succeeded. The outcome is
                    // carried only by the numeric result, where 0 is BillingResponseCode.OK, and
                    // the token lets Unity match the reply to its request.
                    json.put("stateCode", "0");
                    json.put("token",token);
                    json.put("result",billingResult.getResponseCode());
                    Common.SendToUnity(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //购买结果回调
            @Override
            public void onPurchasesUpdated(int respondCode, List<Purchase> purchases) {
                try {
                    if (respondCode == BillingClient.BillingResponseCode.OK) {
                        JSONObject json ;
                        // A successful update with an empty list sends nothing to Unity.
                        if (purchases.size() > 0) {
                            json = new JSONObject();
                            json.put("Method", UnityConst.IAPMethodName);
                            json.put("stateCode", "0");

                            //每次循环覆盖同名字段，只保留最后一个购买项
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                json.put("purchase", purchase.getOriginalJson());
                                json.put("signature", purchase.getSignature());
                                json.put("purchaseState", purchase.getPurchaseState());
                            }
                            Common.SendToUnity(json);
                        }
                    } else if (respondCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // A cancel is reported as stateCode "1", with no result code attached.
                        JSONObject json = new JSONObject();
                        json.put("Method", UnityConst.IAPMethodName);
                        json.put("stateCode", "1");
                        Common.SendToUnity(json);
                    } else {
                        // Every other response code becomes stateCode "-1", with the raw code in
                        // result. For example, ITEM_ALREADY_OWNED arrives as result 7.
                        JSONObject json = new JSONObject();
                        json.put("Method", UnityConst.IAPMethodName);
                        json.put("stateCode", "-1");
                        json.put("result", respondCode);
                        Common.SendToUnity(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //通知获取的商品数据
    public static void NotifyProductList(BillingResult billingResult, ArrayList<ProductData> productDatas) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Map<Object, Object> map = new HashMap<>();
                map.put("Method", UnityConst.ProductListMethodName);
                map.put("stateCode", "0");
                // This message is built with Gson instead of JSONObject, so the ProductData list
                // becomes an array of objects made from its fields. It is sent through the
                // plain-string overload, which skips Common's method-key check.
                map.put("dataList", productDatas);
                Gson gson = new Gson();
                String json = gson.toJson(map);
                Common.SendToUnity(json);
            } else {
                Map<Object, Object> map = new HashMap<>();
                map.put("Method", UnityConst.ProductListMethodName);
                // SERVICE_DISCONNECTED becomes the string "-1". Any other code stays numeric, so
                // code 7 serializes as 7.
                map.put("stateCode", billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ? "-1" : billingResult.getResponseCode());
                // result holds the BillingResult's toString text, for display or logging rather
                // than for parsing.
                map.put("result", billingResult.toString());
                Gson gson = new Gson();
                String json = gson.toJson(map);
                Common.SendToUnity(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //消耗商品，可重复购买
    public static void consumeProduct(String value) {
        // A missing manager, or null or empty input, is ignored with no message to Unity.
        if (billingManager != null && value != null && !value.isEmpty()) {
            try {
                JSONObject json = new JSONObject(value);
                // Accepts either a token or a purchaseToken field and prefers token. If neither
                // exists, optString yields an empty string and the error branch runs. For example,
                // {"purchaseToken":"abc"} consumes abc.
                String token = json.optString("token",json.optString("purchaseToken"));
                if (token != null && !token.isEmpty()) {
                    // The result arrives later through onConsumeFinished as an IAPConsume message.
                    billingManager.consumeAsync(token);
                } else {
                    Debug.Error("java找不到token字段，无法消费该商品");
                }
            } catch ( JSONException e) {
                // Malformed JSON is only logged, and Unity receives no consume reply.
                e.printStackTrace();
            }
        }
    }
    //拉起购买界面
    public static void initiatePurchaseFlow(String value) {
        if (billingManager != null && value != null && !value.isEmpty()) {
            try {
                JSONObject json = new JSONObject(value);
                // Only productID is read, and its value goes through toString, so a numeric ID
                // also works. The outcome comes back through onPurchasesUpdated as an IAP message.
                if (json.has("productID")) {
                    String productID = json.get("productID").toString();
                    billingManager.initiatePurchaseFlow(productID);
                } else {
                    Debug.Error("java找不到productID/skuType字段，无法购买该商品");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like refreshLocalPurchases below, this does nothing until initIAP has created a manager.
     */
    public static void queryPurchases() {
        if (billingManager != null) {
            billingManager.queryPurchases();
        }
    }
    //异步刷新本地购买历史
    public static void refreshLocalPurchases() {
        if (billingManager != null) {
            billingManager.queryPurchaseHistoryAsync();
        }
    }
    //结束商品获取实例
    public static void destroyBillingManager() {
        // Nulling the field after destroy makes a second call harmless and turns off the other
        // entry points until initIAP runs again.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }
}
