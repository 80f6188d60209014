package com.lorritix.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorritix.AppActivity;
import com.lorritix.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import standin.playstore.PlayStore;
import standin.playstore.StoreBillingService;
import standin.start.Host;

public class IABTest extends AppTest
{
    private static IABHelper helper()
    {
        return IABHelper.getInstance();
    }

    private static Intent purchaseResult(String purchaseData)
    {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "signature");
    }

    @Test
    public void bindsOnStartAndUnbindsOnceOnStop() throws Exception
    {
        assertTrue(IABNativeInterface.canMakePurchases());
        assertEquals(-1, IABNativeInterface.getBillingSupportStatus());
        IABNativeInterface.updateBillingSupportStatus();
        Host.settle();
        assertEquals(0, IABNativeInterface.getBillingSupportStatus());

        app.pause().stop();
        helper().onStop();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutThePlayStoreBillingIsUnavailable() throws Exception
    {
        IABHelper.instance = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(Host.BILLING_SERVICE);
        Robolectric.buildActivity(AppActivity.class).setup();
        calls();
        assertFalse(helper().billingAvailable);
        assertFalse(IABNativeInterface.canMakePurchases());
        IABNativeInterface.buyProduct("coins_small", "payload");
        IABNativeInterface.updateProductInfo("coins_small");
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void updateProductInfoSendsEachKnownProduct() throws Exception
    {
        IABNativeInterface.updateProductInfo("coins_small|coins_large|nosuch");
        assertEquals(Arrays.asList("nativeOnProductInfoReceived(coins_small, Small coin pack, , 0.99, USD)",
                "nativeOnProductInfoReceived(coins_large, Large coin pack, , 4.99, USD)"), calls());
    }

    @Test
    public void buyProductIsCancelledOrPaid() throws Exception
    {
        IABNativeInterface.buyProduct("coins_large", "payload");
        assertEquals(10501, shadowOf(app.get()).getLastIntentSenderRequest().requestCode);
        Host.closeSheet(app.get());
        assertEquals(Collections.singletonList("nativeOnBuyProductCancelled()"), calls());

        IABNativeInterface.buyProduct("coins_large", "payload");
        JSONObject paid = own("coins_large");
        Host.closeSheet(app.get());
        assertEquals(Collections.singletonList("nativeOnBuyProductSuccessful(coins_large, " + paid + ", , order-coins_large, payload)"), calls());
    }

    @Test
    public void buyProductOfAnOwnedItemStartsAUserInitiatedRetry() throws Exception
    {
        JSONObject coins = own("coins_small");
        IABNativeInterface.buyProduct("coins_small", "payload");
        assertEquals(Collections.singletonList("nativeVerifyAndConsumeOnRetry(coins_small, " + coins + ", , order-coins_small, payload, true)"), calls());
    }

    @Test
    public void buyProductWithoutServiceOrBuyIntentStartsNothing() throws Exception
    {
        helper().serviceConnection.service = new StoreBillingService(app.get())
        {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            {
                return new Bundle();
            }
        };
        IABNativeInterface.buyProduct("coins_small", "payload");
        helper().serviceConnection.service = null;
        IABNativeInterface.buyProduct("coins_small", "payload");
        assertNull(shadowOf(app.get()).getLastIntentSenderRequest());
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void purchaseResultsByCodeAndData() throws Exception
    {
        helper().onActivityResult(10501, Activity.RESULT_OK, purchaseResult("{\"productId\":\"coins_small\"}"));
        helper().onActivityResult(10501, Activity.RESULT_OK, purchaseResult("{\"orderId\":\"1\"}"));
        helper().onActivityResult(10501, Activity.RESULT_OK, new Intent());
        helper().onActivityResult(10501, Activity.RESULT_FIRST_USER, null);
        helper().onActivityResult(10502, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("nativeOnBuyProductSuccessful(coins_small, {\"productId\":\"coins_small\"}, signature, null, null)",
                "nativeOnBuyProductError()", "nativeOnBuyProductError()", "nativeOnBuyProductError()"), calls());
    }

    @Test
    public void consumeDeliversWhenAskedOrFails() throws Exception
    {
        String coins = own("coins_small").toString();
        String pet = own("pet_dragon").toString();
        IABNativeInterface.consumeProductAndDeliver(coins);
        IABNativeInterface.consumeProductWithoutDelivering(pet);
        assertEquals(Collections.singletonList("nativeDeliverConsumedPurchases([" + coins + "])"), calls());
        assertTrue(PlayStore.owned.isEmpty());

        IABNativeInterface.consumeProductAndDeliver(coins);
        IABNativeInterface.consumeProductOnRetry(coins, true);
        IABNativeInterface.consumeProductOnRetry(coins, false);
        assertEquals(Arrays.asList("nativeOnConsumePurchasesFailed(true)", "nativeOnConsumePurchasesFailed(true)",
                "nativeOnConsumePurchasesFailed(false)"), calls());
    }

    @Test
    public void debugConsumeAllIncludesPets() throws Exception
    {
        own("coins_small");
        own("pet_dragon");
        IABNativeInterface.debugConsumeAllIncludingPets();
        assertEquals(Collections.emptyList(), calls());
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void restoreSucceedsFindsNothingOrFails() throws Exception
    {
        IABNativeInterface.restorePurchases();
        assertEquals(Collections.singletonList("nativeOnRestoreNoProductsToRestore()"), calls());
        String pet = own("pet_dragon").toString();
        IABNativeInterface.restorePurchases();
        assertEquals(Collections.singletonList("nativeOnRestoreSuccessful([" + pet + "], [])"), calls());
        helper().serviceConnection.service = null;
        IABNativeInterface.restorePurchases();
        assertEquals(Collections.singletonList("nativeOnRestoreFailed()"), calls());
    }

    @Test
    public void autoRetryHandsBackEachOwnedPurchase() throws Exception
    {
        JSONObject coins = own("coins_small");
        JSONObject pet = own("pet_dragon").put("orderId", null);
        IABNativeInterface.autoRetryUnconsumedPurchases();
        assertEquals(Arrays.asList("nativeVerifyAndConsumeOnRetry(coins_small, " + coins + ", , order-coins_small, payload, false)",
                "nativeVerifyAndConsumeOnRetry(pet_dragon, " + pet + ", , null, payload, false)"), calls());
    }

    @Test
    public void errorDialogShowsThenAborts() throws Exception
    {
        IABNativeInterface.showErrorDialogAndAbort("error_uid", "error_alt");
        assertEquals(Collections.singletonList("nativeAbortTransactions()"), calls());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
