/*
 * Exercises the billing-library path end to end. Static calls on BillingInterface go through
 * BillingHelper and the store client, and each test compares the native calls recorded afterwards.
 * Purchases are added with own, product details are loaded with loadProducts before buying, and
 * disconnecting the client makes the helper reconnect and rerun setup, which refreshes the owned
 * subscriptions. The last test feeds purchase-history responses straight into the helper to check
 * that a restore waits for every query.
 */
package com.lorritix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.lorritix.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.playstore.PlayStore;
import standin.playstore.StoreBillingClient;
import standin.start.Host;

public class BillingTest extends AppTest
{
    /**
     * Fetched on every call rather than kept, because AppTest nulls the singleton before each test
     * and the app makes a new one.
     */
    private static BillingHelper helper()
    {
        return BillingHelper.getInstance();
    }

    private static BillingResult result(int responseCode)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Loads product details before buying and drains the resulting product-info calls, so the
     * test's own assertions see only what follows.
     */
    private static void loadProducts() throws Exception
    {
        BillingInterface.updateProductInfo("subscription_monthly", "coins_small|pet_dragon|nosuch");
        calls();
    }

    /** The Play Store drops the connection; the helper reconnects and setup runs again. */
    private static void reconnect() throws Exception
    {
        ((StoreBillingClient) helper().billingClient).disconnect();
        // Settling here lets the reconnect and setup finish, and their native calls are thrown
        // away.
        calls();
    }

    @Test
    public void connectsOnStartEndsOnStopAndReconnects() throws Exception
    {
        assertTrue(BillingInterface.canMakePurchases());
        ((StoreBillingClient) helper().billingClient).disconnect();
        Host.settle();
        // Disconnecting is enough on its own: once settled, the helper is ready again.
        assertTrue(helper().billingClient.isReady());
        app.pause().stop();
        // Stopping the activity ends the connection.
        assertFalse(helper().billingClient.isReady());
    }

    @Test
    public void setupResumesUnfinishedPurchasesAndFillsOwnedSubscriptions() throws Exception
    {
        // Only the unacknowledged purchase in state 0 is resumed. The state 4 purchase produces no
        // call, and the owned subscription goes into ownedSubscriptions instead of producing a
        // native call.
        JSONObject unfinished = own("coins_small").put("acknowledged", false);
        own("coins_large").put("purchaseState", 4).put("acknowledged", false);
        own("subscription_monthly");
        ((StoreBillingClient) helper().billingClient).disconnect();
        assertEquals(Collections.singletonList("nativeOnBuyProductSuccessful(coins_small, " + unfinished + ", , order-coins_small, payload)"),
                calls());
        assertEquals(Collections.singletonList("subscription_monthly"), helper().ownedSubscriptions);
    }

    @Test
    public void updateProductInfoSendsEachKnownProduct() throws Exception
    {
        // nosuch gets no callback. The subscription id is reported first, then the in-app ids in
        // the order given.
        BillingInterface.updateProductInfo("subscription_monthly", "coins_small|pet_dragon|nosuch");
        assertEquals(Arrays.asList(
                "nativeOnProductInfoReceived(subscription_monthly, Monthly subscription, $3.99, 3.99, USD)",
                "nativeOnProductInfoReceived(coins_small, Small coin pack, $0.99, 0.99, USD)",
                "nativeOnProductInfoReceived(pet_dragon, Dragon pet, €2.49, 2.49, EUR)"), calls());
        // One entry is kept per known product, three here; the unknown id adds none.
        assertEquals(3, helper().skuDetailsMap.size());
    }

    @Test
    public void buyProductIsCancelledPaidOrUnknown() throws Exception
    {
        loadProducts();
        BillingInterface.buyProduct("coins_small", "payload");
        // Closing the sheet while the product is not owned counts as a cancel.
        Host.closeSheet(app.get());
        // An id that was never loaded fails with an error straight away.
        BillingInterface.buyProduct("nosuch", "payload");
        assertEquals(Arrays.asList("nativeOnBuyProductCancelled()", "nativeOnBuyProductError()"), calls());

        BillingInterface.buyProduct("pet_dragon", "payload");
        // The purchase is added while the sheet is still open, so closing it reports success.
        JSONObject paid = own("pet_dragon");
        Host.closeSheet(app.get());
        assertEquals(Collections.singletonList("nativeOnBuyProductSuccessful(pet_dragon, " + paid + ", , order-pet_dragon, payload)"), calls());
    }

    @Test
    public void buyProductOfAnOwnedProductGoesToRetry() throws Exception
    {
        loadProducts();
        JSONObject coins = own("coins_small");
        own("subscription_monthly");
        BillingInterface.buyProduct("coins_small", "payload");
        // An owned in-app product is handed to a user-initiated retry, shown by true as the last
        // argument.
        assertEquals(Collections.singletonList("nativeVerifyAndConsumeOnRetry(coins_small, " + coins + ", , order-coins_small, true)"), calls());
        BillingInterface.buyProduct("subscription_monthly", "payload");
        // For an owned subscription the retry reports success directly, with no verify call.
        assertEquals(Collections.singletonList("nativeOnUserInitiatedRetrySuccessful()"), calls());
    }

    @Test
    public void consumeDeliversOnlyWhenAsked() throws Exception
    {
        own("coins_small");
        own("coins_large");
        BillingInterface.consumeProductAndDeliver("coins_small", "{coins_small}");
        BillingInterface.consumeProductWithoutDelivering("coins_large", "{coins_large}");
        // Both purchases are consumed and leave the store, but only the deliver variant calls
        // back, with the string it was given.
        assertEquals(Collections.singletonList("nativeDeliverConsumedPurchase({coins_small})"), calls());
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void consumeFailuresShowTheErrorUnlessAnAutomaticRetry() throws Exception
    {
        // A purchase in state 4 fails to consume. The failure flag is true except for a retry
        // called with false.
        own("coins_small").put("purchaseState", 4);
        BillingInterface.consumeProductAndDeliver("coins_small", "{}");
        BillingInterface.consumeProductOnRetry("coins_small", "{}", true);
        BillingInterface.consumeProductOnRetry("coins_small", "{}", false);
        assertEquals(Arrays.asList("nativeOnConsumePurchasesFailed(true)", "nativeOnConsumePurchasesFailed(true)",
                "nativeOnConsumePurchasesFailed(false)"), calls());
        helper().billingClient.endConnection();
        // With the connection ended, the same flag rule holds: false for the retry, true for the
        // other call.
        BillingInterface.consumeProductOnRetry("coins_small", "{}", false);
        BillingInterface.consumeProductWithoutDelivering("coins_small", "{}");
        assertEquals(Arrays.asList("nativeOnConsumePurchasesFailed(false)", "nativeOnConsumePurchasesFailed(true)"), calls());
    }

    @Test
    public void autoRetryHandsBackEachOwnedPurchase() throws Exception
    {
        JSONObject coins = own("coins_small");
        JSONObject pet = own("pet_dragon");
        own("coins_large").put("purchaseState", 4);
        BillingInterface.autoRetryUnconsumedPurchases();
        // The state 4 purchase is left out, and each purchase handed back carries false as its
        // last argument.
        assertEquals(Arrays.asList("nativeVerifyAndConsumeOnRetry(coins_small, " + coins + ", , order-coins_small, false)",
                "nativeVerifyAndConsumeOnRetry(pet_dragon, " + pet + ", , order-pet_dragon, false)"), calls());
    }

    @Test
    public void trialOnlyForSubscriptionsNotOwned() throws Exception
    {
        // The subscription is not owned yet, so a trial is offered.
        assertTrue(BillingInterface.isSubcriptionTrialPeriodAvailable("subscription_monthly"));
        own("subscription_monthly");
        // The reconnect reruns setup, which refreshes ownedSubscriptions before the trial check.
        reconnect();
        assertFalse(BillingInterface.isSubcriptionTrialPeriodAvailable("subscription_monthly"));
        helper().billingClient.endConnection();
        // With the connection ended, the answer is false even for an id that was never owned.
        assertFalse(BillingInterface.isSubcriptionTrialPeriodAvailable("subscription_yearly"));
    }

    @Test
    public void restoreSendsOwnedPetsSubscriptionsAndAdFree() throws Exception
    {
        BillingInterface.restorePurchases();
        assertEquals(Collections.singletonList("nativeOnRestoreNoProductsToRestore()"), calls());

        own("coins_small");
        own("pet_dragon");
        own("subscription_monthly");
        BillingInterface.restorePurchases();
        List<String> calls = calls();
        assertEquals(1, calls.size());
        // Of the three owned items, only the pet and the subscription are restored; coins_small is
        // not.
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeOnRestoreSuccessful([pet_dragon, subscription_monthly], [{"));
        assertTrue(calls.get(0), calls.get(0).contains("\"packageName\":\"com.lorritix\"}"));
        ((StoreBillingClient) helper().billingClient).disconnect();
        // A reconnect after the restore produces no further native call.
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void restoreWaitsForEveryQueryAndFailsOnAFailedOne() throws Exception
    {
        List<PurchaseHistoryRecord> records = Arrays.asList(
                new PurchaseHistoryRecord("{\"productId\":\"xpet\"}", ""),
                new PurchaseHistoryRecord("{\"productId\":\"ad_free_forever\"}", ""));
        helper().restoring = true;
        // Two outstanding history queries: the first OK response has to wait for the second.
        helper().pendingRestoreQueries = 2;
        helper().onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
        assertEquals(Collections.emptyList(), calls());
        helper().onPurchaseHistoryResponse(result(BillingResponseCode.ERROR), null);
        // An ERROR response reports failure straight away.
        assertEquals(Collections.singletonList("nativeOnRestoreFailed()"), calls());
        helper().onPurchaseHistoryResponse(result(BillingResponseCode.OK), null);
        List<String> calls = calls();
        // The later OK still sends a success, listing ad_free_forever while xpet is left out.
        assertTrue(calls.toString(), calls.get(0).startsWith("nativeOnRestoreSuccessful([ad_free_forever], "));
    }
}
