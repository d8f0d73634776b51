/*
 * Drives GoogleIAPUtils against the billing stub and checks the JSON messages it reports, read
 * back per message name through sent. Before each test openStore writes a two-product catalogue to
 * a temporary file, points billing.catalog at it and calls initIAP with three IDs, one of which
 * (nothing) has no catalogue entry. closeStore clears the property afterwards. One test reaches
 * into the private static billingManager field by reflection to feed in purchases, which the stub
 * client never delivers itself.
 */
package com.google.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garrenia.nativetoolkit.GameTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GoogleIAPUtilsTest extends GameTestCase {

    @Before
    public void openStore() throws Exception {
        // The stub reads this file again at each query, so it must last the whole test;
        // deleteOnExit removes it only when the JVM exits.
        File catalogue = File.createTempFile("catalogue", ".json");
        catalogue.deleteOnExit();
        Files.write(catalogue.toPath(), ("[{\"productId\":\"gold6\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000},"
                + "{\"productId\":\"gold12\",\"price\":\"$1.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":1990000}]").getBytes());
        System.setProperty("billing.catalog", catalogue.getPath());
        // nothing has no catalogue entry, so queries built from these IDs can match only gold6 and
        // gold12.
        GoogleIAPUtils.initIAP("[\"gold6\",\"nothing\",\"gold12\"]", "false");
    }

    @After
    public void closeStore() {
        // Without this, the property and its products would carry into other tests that run later
        // in the same JVM.
        System.clearProperty("billing.catalog");
    }

    @Test
    public void productListHoldsTheKnownProductsWithTheirPrices() throws Exception {
        JSONObject list = sent("ProductList");
        assertEquals("0", list.getString("stateCode"));
        JSONArray products = list.getJSONArray("dataList");
        // Two, not three: the stub skips nothing because the catalogue lacks it.
        assertEquals(2, products.length());
        assertEquals("gold6", products.getJSONObject(0).getString("id"));
        // Index 1 is gold12, so the test expects entries in the order the IDs were given to
        // initIAP.
        assertEquals("$1.99", products.getJSONObject(1).getString("price"));
        // micros carries the catalogue's price_amount_micros: 1990000 for $1.99.
        assertEquals(1990000, products.getJSONObject(1).getLong("micros"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAnUnknownProductFails() throws Exception {
        GoogleIAPUtils.initiatePurchaseFlow("{\"productID\":\"gold6\"}");
        // The stub ends every launched flow with USER_CANCELED (1), which is expected to arrive as
        // stateCode "1".
        assertEquals("1", sent("IAP").getString("stateCode"));
        GoogleIAPUtils.initiatePurchaseFlow("{\"productID\":\"nothing\"}");
        // nothing never came back from the product query, so no flow starts: stateCode "-1" with
        // result ITEM_UNAVAILABLE (4).
        assertEquals("-1", sent("IAP").getString("stateCode"));
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, sent("IAP").getInt("result"));
    }

    @Test
    public void paidPurchaseReportsTheLastOfThePurchases() throws Exception {
        // get(null) below works only because the field is static; reflection lets the test call
        // onPurchasesUpdated directly.
        Field field = GoogleIAPUtils.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        List<Purchase> purchases = new ArrayList<>();
        // This purchase has no purchaseState, which the Purchase stub reads as 0; the second one
        // has 1.
        purchases.add(new Purchase("{\"orderId\":\"1\"}", "sig1"));
        purchases.add(new Purchase("{\"orderId\":\"2\",\"purchaseState\":1}", "sig2"));
        ((BillingManager) field.get(null)).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), purchases);
        JSONObject bought = sent("IAP");
        assertEquals("0", bought.getString("stateCode"));
        // Only the last of the two purchases is expected, with its JSON text unchanged and its own
        // signature.
        assertEquals("{\"orderId\":\"2\",\"purchaseState\":1}", bought.getString("purchase"));
        assertEquals("sig2", bought.getString("signature"));
    }

    @Test
    public void consumeTakesTokenOrPurchaseTokenAndFailsForWhatWasNotSold() throws Exception {
        // With only purchaseToken given, it serves as the token; the stub answers ITEM_NOT_OWNED
        // (8), yet stateCode is expected as "0".
        GoogleIAPUtils.consumeProduct("{\"purchaseToken\":\"tok-1\"}");
        JSONObject consumed = sent("IAPConsume");
        assertEquals("tok-1", consumed.getString("token"));
        assertEquals("0", consumed.getString("stateCode"));
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, consumed.getInt("result"));
        // When both keys are present, token wins: tok-2 is reported, not tok-1.
        GoogleIAPUtils.consumeProduct("{\"token\":\"tok-2\",\"purchaseToken\":\"tok-1\"}");
        assertEquals("tok-2", sent("IAPConsume").getString("token"));
    }

    @Test
    public void productListErrorKeepsOnlyMinusOneAsText() throws Exception {
        unity(); // the store's own list arrives first
        GoogleIAPUtils.NotifyProductList(BillingResult.newBuilder().setResponseCode(7).build(), new ArrayList<>());
        // Any failing code other than -1 is expected as the number itself (7), not as text, and
        // with no dataList.
        assertEquals(7, sent("ProductList").get("stateCode"));
        assertFalse(sent("ProductList").has("dataList"));
        GoogleIAPUtils.NotifyProductList(BillingResult.newBuilder().setResponseCode(-1).build(), new ArrayList<>());
        assertEquals("-1", sent("ProductList").get("stateCode"));
    }

    @Test
    public void destroyedManagerIgnoresLaterCalls() throws Exception {
        GoogleIAPUtils.queryPurchases();
        GoogleIAPUtils.refreshLocalPurchases();
        // before is taken after two queries; the final assertion requires it to be positive, so
        // the equality check below is not met trivially by an empty count.
        int before = unity().size();
        GoogleIAPUtils.destroyBillingManager();
        // After destroyBillingManager, none of these three calls may add to that count or send an
        // IAP message.
        GoogleIAPUtils.consumeProduct("{\"token\":\"x\"}");
        GoogleIAPUtils.initiatePurchaseFlow("{\"productID\":\"gold6\"}");
        GoogleIAPUtils.queryPurchases();
        assertEquals(before, unity().size());
        assertNull(sent("IAP"));
        assertTrue(before > 0);
    }
}
