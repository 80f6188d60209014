/*
 * Tests the service-binding billing path through IABNativeInterface and IABHelper, comparing the
 * native calls recorded after settling. Purchases added with own come back with a signature built
 * from their product id, such as signed-token-coins_small. Tests break the path by dropping the
 * service connection, nulling the bound service, or removing the billing service before an
 * activity starts.
 */
package com.lorritix.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lorritix.AppActivity;
import com.lorritix.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import standin.playstore.PlayStore;
import standin.start.Host;

public class IABTest extends AppTest
{
    private static IABHelper helper()
    {
        return IABHelper.getInstance();
    }

    @Test
    public void bindsOnStartAndUnbindsOnceOnStop() throws Exception
    {
        assertTrue(IABNativeInterface.canMakePurchases());
        assertEquals(-1, IABNativeInterface.getBillingSupportStatus());
        IABNativeInterface.updateBillingSupportStatus();
        Host.settle();
        // The status stays -1 until an update has run and settled, and then it is 0.
        assertEquals(0, IABNativeInterface.getBillingSupportStatus());

        helper().serviceConnection.onServiceDisconnected(Host.BILLING_SERVICE);
        // A lost service connection makes canMakePurchases false.
        assertFalse(IABNativeInterface.canMakePurchases());
        app.pause().stop();
        helper().onStop();
        // onStop runs a second time after the activity stops, yet only one unbind is recorded.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutThePlayStoreBillingIsUnavailable() throws Exception
    {
        IABHelper.instance = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(Host.BILLING_SERVICE);
        // The helper is cleared and the billing service removed before a new activity starts, so
        // the helper created then finds no billing.
        Robolectric.buildActivity(AppActivity.class).setup();
        calls();
        assertFalse(helper().billingAvailable);
        assertTrue(ShadowLog.getLogsForTag("IABHelper").stream().anyMatch(log -> log.msg.equals("GooglePlay in-app Billing not available!")));
        assertFalse(IABNativeInterface.canMakePurchases());
        IABNativeInterface.buyProduct("coins_small", "payload");
        IABNativeInterface.updateProductInfo("coins_small");
        // Buying and product updates then stay silent, with no native call at all.
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void updateProductInfoSendsEachKnownProduct() throws Exception
    {
        IABNativeInterface.updateProductInfo("coins_small|coins_large|nosuch");
        // nosuch yields nothing. Each known product includes its description.
        assertEquals(Arrays.asList("nativeOnProductInfoReceived(coins_small, Small coin pack, 100 coins, 0.99, USD)",
                "nativeOnProductInfoReceived(coins_large, Large coin pack, 600 coins, 4.99, USD)"), calls());
    }

    @Test
    public void buyProductIsCancelledOrPaid() throws Exception
    {
        IABNativeInterface.buyProduct("coins_large", "payload");
        // The purchase flow is launched through an intent sender with request code 10501.
        assertEquals(10501, shadowOf(app.get()).getLastIntentSenderRequest().requestCode);
        Host.closeSheet(app.get());
        assertEquals(Collections.singletonList("nativeOnBuyProductCancelled()"), calls());

        IABNativeInterface.buyProduct("coins_large", "level-3");
        JSONObject paid = own("coins_large");
        Host.closeSheet(app.get());
        // The payload given to buyProduct, level-3, comes back in the success call.
        assertEquals(Collections.singletonList("nativeOnBuyProductSuccessful(coins_large, " + paid
                + ", signed-token-coins_large, order-coins_large, level-3)"), calls());
    }

    @Test
    public void buyProductOfAnOwnedItemStartsAUserInitiatedRetry() throws Exception
    {
        JSONObject coins = own("coins_small");
        own("coins_large");
        IABNativeInterface.buyProduct("coins_small", "payload");
        // Buying an owned item retries it with the user-initiated flag set to true.
        assertEquals(Collections.singletonList("nativeVerifyAndConsumeOnRetry(coins_small, " + coins
                + ", signed-token-coins_small, order-coins_small, payload, true)"), calls());
    }

    @Test
    public void consumeDeliversWhenAskedOrFails() throws Exception
    {
        String coins = own("coins_small").toString();
        String pet = own("pet_dragon").toString();
        String large = own("coins_large").toString();
        IABNativeInterface.consumeProductAndDeliver(coins);
        IABNativeInterface.consumeProductWithoutDelivering(pet);
        IABNativeInterface.consumeProductOnRetry(large, false);
        assertEquals(Arrays.asList("nativeDeliverConsumedPurchases([" + coins + "])", "nativeDeliverConsumedPurchases([" + large + "])"),
                calls());
        assertTrue(PlayStore.owned.isEmpty());

        IABNativeInterface.consumeProductAndDeliver(coins);
        IABNativeInterface.consumeProductOnRetry(coins, true);
        IABNativeInterface.consumeProductOnRetry(coins, false);
        // Once consumed, a purchase fails when consumed again. The flag matches the retry's
        // argument and is true for the deliver call.
        assertEquals(Arrays.asList("nativeOnConsumePurchasesFailed(true)", "nativeOnConsumePurchasesFailed(true)",
                "nativeOnConsumePurchasesFailed(false)"), calls());
    }

    @Test
    public void debugConsumeAllIncludesPets() throws Exception
    {
        own("coins_small");
        own("pet_dragon");
        IABNativeInterface.debugConsumeAllIncludingPets();
        // Every owned item, pets included, is removed without any native call.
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
        assertEquals(Collections.singletonList("nativeOnRestoreSuccessful([" + pet + "], [signed-token-pet_dragon])"), calls());
        helper().serviceConnection.service = null;
        IABNativeInterface.restorePurchases();
        // A null bound service makes the restore fail.
        assertEquals(Collections.singletonList("nativeOnRestoreFailed()"), calls());
    }

    @Test
    public void autoRetryHandsBackEachOwnedPurchase() throws Exception
    {
        JSONObject coins = own("coins_small");
        // Putting null removes orderId from the JSON, so optString yields null and the call shows
        // null.
        JSONObject pet = own("pet_dragon").put("orderId", null);
        IABNativeInterface.autoRetryUnconsumedPurchases();
        assertEquals(Arrays.asList("nativeVerifyAndConsumeOnRetry(coins_small, " + coins + ", signed-token-coins_small, order-coins_small, payload, false)",
                "nativeVerifyAndConsumeOnRetry(pet_dragon, " + pet + ", signed-token-pet_dragon, null, payload, false)"), calls());
    }

    @Test
    public void errorDialogShowsThenAborts() throws Exception
    {
        IABNativeInterface.showErrorDialogAndAbort("error_uid", "error_alt");
        assertEquals(Collections.singletonList("nativeAbortTransactions()"), calls());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The abort reaches the native side straight away, and the dialog joins the two strings
        // with " : ".
        assertEquals("error_uid : error_alt", shadowOf(dialog).getMessage().toString());
    }
}
