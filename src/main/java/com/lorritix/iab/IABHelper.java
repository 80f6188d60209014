/*
 * Drives Google Play in-app billing for the game. onStart checks that the Play Store billing
 * service resolves and binds to it through serviceConnection, and onStop unbinds it once.
 * buyProduct asks the bound service for a buy intent and launches it with request code 10501; the
 * result returns in onActivityResult, which parses the purchase JSON and posts a success, cancel
 * or error task to the native thread. Restore, retry, consume and error-dialog work is handed to
 * task objects run on the UI thread, notifications to native code run on the native thread, and
 * product info is fetched on a new background thread.
 */
package com.lorritix.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.CrashUtilsJNI;
import com.lorritix.utils.Console;

import core.game.iab.BuyProductCancelledTask;
import core.game.iab.BuyProductErrorTask;
import core.game.iab.BuyProductSuccessfulTask;
import core.game.iab.ConsumePurchaseTask;
import core.game.iab.DeliverConsumedPurchasesTask;
import core.game.iab.ErrorDialogTask;
import core.game.iab.NoProductsToRestoreTask;
import core.game.iab.QueryBillingSupportTask;
import core.game.iab.RestoreFailedTask;
import core.game.iab.RestorePurchasesTask;
import core.game.iab.RestoreSuccessfulTask;
import core.game.iab.RetryPurchasesTask;
import core.game.iab.UpdateProductInfoTask;

import java.util.List;

import org.json.JSONObject;

public class IABHelper extends BaseHelper
{
    /**
     * Set by onStart from whether the billing service resolves;
     * IABNativeInterface.canMakePurchases requires it to be true.
     */
    public boolean billingAvailable = false;
    /**
     * Holds the bound service, the bound and unbound flags and the activity used for binding;
     * onStop unbinds through the activity stored here.
     */
    public IABServiceConnection serviceConnection = new IABServiceConnection();

    public static IABHelper instance;
    public static IABHelper getInstance()
    {
        if (instance == null) {
            instance = new IABHelper();
        }
        return instance;
    }

    /**
     * callCallbacks is passed to the task unchanged; the query itself runs on the native thread.
     */
    public void queryBillingSupport(boolean callCallbacks)
    {
        runOnNativeThread(new QueryBillingSupportTask(this, callCallbacks));
    }

    @Override
    public void onStart()
    {
        // Naming the Play Store package makes both the lookup and the bind resolve only that
        // package's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = activity.getPackageManager().queryIntentServices(intent, 0);
        // Binding happens only when at least one service matches; otherwise billing stays
        // unavailable and serviceConnection never receives an activity.
        if (intentServices != null && !intentServices.isEmpty())
        {
            billingAvailable = true;
            // The activity is stored before binding so that onStop unbinds from the same activity
            // that bound.
            serviceConnection.activity = activity;
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            Console.trace("IABHelper", "GooglePlay in-app Billing not available!", Console.Level.ERROR);
            billingAvailable = false;
        }
    }

    @Override
    public void onStop()
    {
        // Required for unbinding the in-app billing service
        try
        {
            if ((serviceConnection != null) && (activity != null))
            {
                // Unbinds only when the connection is bound, not yet unbound and holds a service;
                // unbound is set before unbindService, so a second onStop skips the call.
                if (serviceConnection.bound && !serviceConnection.unbound && serviceConnection.service != null)
                {
                    Activity boundActivity = serviceConnection.activity;
                    if (boundActivity != null)
                    {
                        serviceConnection.unbound = true;
                        boundActivity.unbindService(serviceConnection);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while unbinding is logged and recorded for crash reports instead of
            // leaving onStop.
            Console.trace("IABHelper", "[IAB] IABHelper::onStop  -  Encountered an exception.", Console.Level.ERROR);
            e.printStackTrace();
            CrashUtilsJNI.logForCrash("IABHelper::OnStop() was called and tried to unbind the IABService, but no service was bound!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        String signature;
        String data;
        String productID;
        String orderId;
        String developerPayload;

        // 10501 is the request code used when launching the purchase flow
        if (requestCode == 10501)
        {
            Console.trace("IABHelper", "[IAB] IABHelper::onActivityResult  -  requestCode = IABHelper.REQUESTCODE_PURCHASE", Console.Level.DEBUG);

            if (resultCode == Activity.RESULT_OK)
            {
                // Play returns the purchase JSON and its signature as extras; either may be null.
                signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                data      = intent.getStringExtra("INAPP_PURCHASE_DATA");

                Console.trace("IABHelper", "[IAB] IABHelper::onActivityResult  -  resultCode = RESULT_OK", Console.Level.DEBUG);

                // Start as null so a missing extra or a parse failure leaves them unset; a null
                // productID then routes to the error task.
                orderId           = null;
                productID         = null;
                developerPayload  = null;

                try
                {
                    JSONObject dataJSON = null;

                    if (data != null)
                    {
                        dataJSON = new JSONObject(data);
                    }

                    if (dataJSON != null)
                    {
                        // productId is required, since getString throws when it is absent and the
                        // catch leaves productID null; orderId and developerPayload are optional
                        // and checked with has first.
                        productID = dataJSON.getString("productId");
                    }

                    if (dataJSON != null && dataJSON.has("orderId"))
                    {
                        orderId = dataJSON.getString("orderId");
                    }

                    if (dataJSON != null && dataJSON.has("developerPayload"))
                    {
                        developerPayload = dataJSON.getString("developerPayload");
                    }

                    Console.trace("IABHelper", "[IAB] IABHelper::onActivityResult  -  SKU: " + productID, Console.Level.DEBUG);
                }
                catch (Exception e)
                {
                    Console.trace("IABHelper", "[IAB] IABHelper::onActivityResult  -  Something failed when parsing the json", Console.Level.DEBUG);
                    e.printStackTrace();
                }

                // The success task receives the raw data and signature unchanged. For example,
                // data {"productId":"p1"} with no other keys gives productID p1, with orderId and
                // developerPayload null.
                if (productID != null)
                {
                    Console.trace("IABHelper", "[IAB] IABHelper::onBuyProductSuccessful  -  productID: " + productID, Console.Level.DEBUG);

                    runOnNativeThread(new BuyProductSuccessfulTask(this, productID, data, signature, orderId, developerPayload));
                }
                else
                {
                    Console.trace("IABHelper", "[IAB] IABHelper::onBuyProductError", Console.Level.DEBUG);

                    runOnNativeThread(new BuyProductErrorTask(this));
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Console.trace("IABHelper", "[IAB] IABHelper::onActivityResult  -  resultCode = RESULT_CANCELED", Console.Level.DEBUG);
                Console.trace("IABHelper", "[IAB] IABHelper::onBuyProductCancelled", Console.Level.DEBUG);

                runOnNativeThread(new BuyProductCancelledTask(this));
            }
            else
            {
                // Any result code other than OK or CANCELED is treated as a failed purchase.
                Console.trace("IABHelper", "[IAB] IABHelper::onActivityResult  -  Purchase Failed!!!", Console.Level.DEBUG);
                Console.trace("IABHelper", "[IAB] IABHelper::onBuyProductError", Console.Level.DEBUG);

                runOnNativeThread(new BuyProductErrorTask(this));
            }
        }
    }

    public void notifyRestoreFailed()
    {
        Console.trace("IABHelper", "[IAB] IABHelper::onRestoreFailed", Console.Level.DEBUG);

        runOnNativeThread(new RestoreFailedTask(this));
    }

    public void notifyNoProductsToRestore()
    {
        Console.trace("IABHelper", "[IAB] IABHelper::onRestoreNoProductsToRestore", Console.Level.DEBUG);

        runOnNativeThread(new NoProductsToRestoreTask(this));
    }

    public void restorePurchases()
    {
        Console.trace("IABHelper", "[IAB] IABHelper::restorePurchases", Console.Level.DEBUG);

        runOnUiThread(new RestorePurchasesTask(this));
    }

    public void showErrorDialog(String messageUid, String messageUidAlt)
    {
        Console.trace("IABHelper", "[IAB] IABHelper::showErrorDialogAndAbort  -  \"" + messageUid + " : " + messageUidAlt + "\"", Console.Level.ERROR);

        runOnUiThread(new ErrorDialogTask(this, messageUid, messageUidAlt));
    }

    /**
     * beginAutomaticRetry sends the same task with no product and no result prompt.
     */
    public void beginRetry(final String productId, final boolean showResultPrompt)
    {
        Console.trace("IABHelper", "[IAB] IABHelper::beginRetry", Console.Level.DEBUG);

        runOnUiThread(new RetryPurchasesTask(this, showResultPrompt, productId));
    }

    public void beginAutomaticRetry()
    {
        Console.trace("IABHelper", "[IAB] IABHelper::beginAutomaticRetry", Console.Level.DEBUG);
        Console.trace("IABHelper", "[IAB] IABHelper::beginRetry", Console.Level.DEBUG);

        runOnUiThread(new RetryPurchasesTask(this, false, null));
    }

    /**
     * The task constructor takes these flags in a different order (isRetrying,
     * deliverContentOnRestore, purchaseData, includePets, deliverContent), so take care when
     * editing either side.
     */
    public void consumePurchase(final String purchaseData, final boolean deliverContent, final boolean isRetrying, final boolean deliverContentOnRestore, final boolean includePets)
    {
        Console.trace("IABHelper", "[IAB] IABHelper::consumePurchase", Console.Level.DEBUG);

        runOnUiThread(new ConsumePurchaseTask(this, isRetrying, deliverContentOnRestore, purchaseData, includePets, deliverContent));
    }

    public void buyProduct(final String productId, final String dev_payload)
    {
        Console.trace("IABHelper", "[IAB] IABHelper::buyProduct  -  productID = " + productId, Console.Level.DEBUG);
        Console.trace("IABHelper", "[IAB] IABHelper::buyProduct  -  package name = " + activity.getPackageName(), Console.Level.DEBUG);

        // Without a bound service the request is only logged and no native callback is posted.
        IInAppBillingService mService = serviceConnection.service;

        if (mService != null)
        {
            try
            {
                // Requests version 3 of the billing API for an in-app item; the payload comes back
                // in the purchase JSON that onActivityResult reads.
                Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", dev_payload);
                Console.trace("IABHelper", "[IAB] IABHelper::buyProduct  -  buyIntentBundle response code = " + buyIntentBundle.getInt("RESPONSE_CODE"), Console.Level.DEBUG);

                // Code 0 means a buy intent is available; any code other than 0 and 7 is only
                // logged, with no native callback.
                if (buyIntentBundle.getInt("RESPONSE_CODE") == 0)
                {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent != null)
                    {
                        // Request code 10501 must match the check in onActivityResult, or the
                        // purchase result would be ignored.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10501, new Intent(), 0, 0, 0);
                    }
                    else
                    {
                        Console.trace("IABHelper", "[IAB] IABHelper::buyProduct  -  pendingIntent is null!", Console.Level.ERROR);
                    }
                }
                else if (buyIntentBundle.getInt("RESPONSE_CODE") == 7)
                {
                    // The item is already owned: retry the unconsumed purchase
                    Console.trace("IABHelper", "[IAB] IABHelper::beginUserInitiatedRetry  -  productId == " + productId, Console.Level.DEBUG);

                    // showResultPrompt is true here, which marks the retry as started by the user.
                    beginRetry(productId, true);
                }
            }
            catch (Exception e)
            {
                // Remote or launch failures are logged only; the native side receives no error
                // callback from this path.
                Console.trace("IABHelper", "[IAB] IABHelper::buyProduct  -  Encountered an exception.", Console.Level.ERROR);
                e.printStackTrace();
            }
        }
        else
        {
            Console.trace("IABHelper", "[IAB] IABHelper::buyProduct  -  mServiceConnection.getService() returned null", Console.Level.ERROR);
        }
    }

    public void updateProductInfo(final String productListIndex)
    {
        Console.trace("IABHelper", "[IAB] IABHelper::updateProductInfo", Console.Level.DEBUG);

        // Each call starts its own thread, so product info is fetched on neither the UI thread nor
        // the native thread.
        Thread thread = new Thread(new UpdateProductInfoTask(this, productListIndex));
        thread.start();
    }

    public void notifyRestoreSuccessful(final String[] purchaseDataArray, final String[] signatureArray)
    {
        Console.trace("IABHelper", "[IAB] IABHelper::onRestoreSuccessful", Console.Level.DEBUG);

        // Both arrays are handed to native code as given; pairing each purchase with its signature
        // is left to the caller.
        runOnNativeThread(new RestoreSuccessfulTask(this, purchaseDataArray, signatureArray));
    }

    public void deliverConsumedPurchases(final String[] purchaseDataArray)
    {
        // Runs on the native thread like the other notifications to native code.
        runOnNativeThread(new DeliverConsumedPurchasesTask(this, purchaseDataArray));
    }
}
