/*
 * Static entry points that native code calls for billing: each call logs, then delegates to the
 * BillingHelper singleton. Outcomes come back later through that helper's listener callbacks and
 * the native callbacks declared here. Product details must be loaded with updateProductInfo before
 * buyProduct can launch a purchase, and restorePurchases prepares the helper's restore lists and
 * counter before querying purchase history. The three consume methods differ only in the flags
 * they pass to consumePurchase.
 */
package com.lorritix.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.lorritix.utils.Console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import billingtasks.BillingStatusEvent;

public class BillingInterface
{
    /**
     * Declared native, so these callbacks are implemented in native code and bound through JNI.
     */
    public static native void nativeOnProductInfoReceived(String productID, String productTitle, String priceString, double price, String currencyCode);
    public static native void nativeOnBuyProductSuccessful(String productId, String purchaseData, String signature, String stringTransactionID, String developerPayload);
    public static native void nativeOnBuyProductCancelled();
    public static native void nativeOnBuyProductError();
    public static native void nativeOnConsumePurchasesFailed(boolean showErrorMessage);
    public static native void nativeDeliverConsumedPurchase(String skuJSON);
    public static native void nativeVerifyAndConsumeOnRetry(String sku, String originalJson, String signature, String stringTransactionID, boolean userInitiatedCall);
    public static native void nativeOnPizzaSubInactive();
    public static native void nativeOnRestoreNoProductsToRestore();
    public static native void nativeOnRestoreSuccessful(String[] productIDs, String[] jsonStrings);
    public static native void nativeOnRestoreFailed();
    public static native void nativeSetGoogleAccountAddress(String googleAccountAddress);
    public static native void nativeAbortTransactions();
    public static native void nativeOnUserInitiatedRetrySuccessful();

    public static boolean canMakePurchases()
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::canMakePurchases");

        // Through isBillingReady this also starts a reconnect when the client exists but is not
        // ready.
        return BillingHelper.getInstance().isBillingReady();
    }

    public static void autoRetryUnconsumedPurchases()
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::autoRetryUnconsumedPurchases");

        if (canMakePurchases())
        {
            BillingHelper helper = BillingHelper.getInstance();
            BillingHelper.logDebug("beginAutomaticRetry");
            // Passes no sku and marks the retry as not user-initiated.
            helper.retry(null, false);
        }
    }

    public static void updateProductInfo(String subsProductIds, String inappProductIds)
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::updateProductInfo");
        Console.trace("Billing", "#updateProductInfo subsProductIDs=" + subsProductIds);
        Console.trace("Billing", "#updateProductInfo inappProductIDs=" + inappProductIds);

        if (canMakePurchases())
        {
            BillingHelper helper = BillingHelper.getInstance();
            BillingHelper.logDebug("updateProductInfo");

            // Ids arrive as pipe-separated lists, e.g. "sub_a|sub_b" becomes [sub_a, sub_b]; the
            // pipe is escaped because split takes a regex, both arguments must be non-null, and an
            // empty string yields one empty id.
            LinkedList<String> subsSkus = new LinkedList<>(Arrays.asList(subsProductIds.split("\\|")));
            LinkedList<String> inappSkus = new LinkedList<>(Arrays.asList(inappProductIds.split("\\|")));

            SkuDetailsParams.Builder subsParams = SkuDetailsParams.newBuilder();
            SkuDetailsParams.Builder inappParams = SkuDetailsParams.newBuilder();
            subsParams.setSkusList(subsSkus).setType(BillingClient.SkuType.SUBS);
            inappParams.setSkusList(inappSkus).setType(BillingClient.SkuType.INAPP);

            // Both queries report to the helper's onSkuDetailsResponse, which fills skuDetailsMap.
            helper.billingClient.querySkuDetailsAsync(subsParams.build(), helper);
            helper.billingClient.querySkuDetailsAsync(inappParams.build(), helper);
        }
    }

    /**
     * Needs SkuDetails for productId already stored by updateProductInfo, otherwise it sends the
     * buy-error status event; helper.activity must be non-null because its package name is read
     * for the log.
     */
    public static void buyProduct(String productId, String payload)
    {
        BillingHelper helper = BillingHelper.getInstance();
        BillingHelper.logDebug("buyProduct  -  productID = " + productId);
        BillingHelper.logDebug("buyProduct  -  package name = " + helper.activity.getPackageName());
        // Stored before launching so onPurchasesUpdated can identify the product if Play reports
        // it as already owned.
        helper.pendingProductId = productId;

        SkuDetails skuDetails = (SkuDetails) helper.skuDetailsMap.get(productId);
        if (skuDetails != null)
        {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult billingResult = helper.billingClient.launchBillingFlow(helper.activity, flowParams);
            int responseCode = billingResult.getResponseCode();
            BillingHelper.logDebug("buyProduct  -  billingClient.launchBillingFlow(" + productId + ") : responseCode=" + responseCode
                    + ", debug='" + billingResult.getDebugMessage() + "'");

            // OK only means the flow was launched; the purchase result arrives later through
            // onPurchasesUpdated.
            if (responseCode == BillingClient.BillingResponseCode.OK)
            {
                BillingHelper.logDebug("buyProduct  -  purchase ok (handled by onPurchasesUpdated)");
                return;
            }
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                BillingHelper.log("buyProduct  -  product already owned, retry() will be called", Console.Level.WARNING);
                // An already owned product is handed to retry as a user-initiated call.
                helper.retry(productId, true);
                return;
            }
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                BillingHelper.log("buyProduct  -  purchase canceled, nativeOnBuyProductCancelled() will be called",
                        Console.Level.WARNING);
                BillingHelper.logDebug("onPurchaseCanceled");
                helper.sendEvent(new BillingStatusEvent(6));
                return;
            }
            BillingHelper.log("buyProduct  -  purchase failed (debug=" + billingResult.getDebugMessage()
                    + "), nativeOnBuyProductError() will be called", Console.Level.ERROR);
            BillingHelper.logDebug("onBuyProductError");
            helper.sendEvent(new BillingStatusEvent(7));
            return;
        }
        BillingHelper.log("buyProduct  -  skuDetails are null, nativeOnBuyProductError() will be called",
                Console.Level.ERROR);
        BillingHelper.logDebug("onBuyProductError");
        helper.sendEvent(new BillingStatusEvent(7));
    }

    public static void consumeProductWithoutDelivering(String productId, String skuJSON)
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::consumeProductWithoutDelivering");
        BillingHelper helper = BillingHelper.getInstance();
        BillingHelper.logDebug("consumeProductWithoutDelivering sku" + productId);
        // skuJSON is passed in consumePurchase's transactionId position. The flags mean no
        // delivery, not triggered after an error, and not user-initiated.
        helper.consumePurchase(productId, skuJSON, false, false, false);
    }

    public static void consumeProductAndDeliver(String productId, String skuJSON)
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::consumeProductAndDeliver");
        BillingHelper helper = BillingHelper.getInstance();
        BillingHelper.logDebug("consumeProductAndDeliver sku" + productId);
        // Same as above but with delivery enabled.
        helper.consumePurchase(productId, skuJSON, true, false, false);
    }

    public static void consumeProductOnRetry(String productId, String skuJSON, boolean userInitiatedCall)
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::consumeProductOnRetry");
        BillingHelper helper = BillingHelper.getInstance();
        BillingHelper.logDebug("consumeProductOnRetry sku" + productId + ", userInitiated=" + userInitiatedCall);
        // Marks the consume as triggered after an error, so if billing is not ready the failure
        // message is shown only when userInitiatedCall is true.
        helper.consumePurchase(productId, skuJSON, true, true, userInitiatedCall);
    }

    /**
     * Offers a trial only when subscriptions are supported and productId is not in
     * ownedSubscriptions, which onPurchaseHistoryResponse fills; before any history response the
     * list is empty, so every id gets true. Example: with sub_week recorded, sub_week returns
     * false and sub_month true.
     */
    public static boolean isSubcriptionTrialPeriodAvailable(String productId)
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::isSubcriptionTrialPeriodAvailable");
        BillingHelper helper = BillingHelper.getInstance();
        BillingHelper.logDebug("isSubcriptionTrialPeriodAvailable");

        if (helper.isSubscriptionSupported())
        {
            ArrayList ownedSubscriptions = helper.ownedSubscriptions;
            if (ownedSubscriptions != null)
            {
                for (int i = 0; i < ownedSubscriptions.size(); i++)
                {
                    String ownedSku = (String) ownedSubscriptions.get(i);
                    if (ownedSku != null && ownedSku.equals(productId))
                    {
                        BillingHelper.logDebug("isSubcriptionTrialPeriodAvailable - product already purchased, no TRIAL");
                        return false;
                    }
                }
            }
            BillingHelper.logDebug("isSubcriptionTrialPeriodAvailable - not purchased yet, TRIAL is available");
            return true;
        }
        BillingHelper.logDebug("isSubcriptionTrialPeriodAvailable - SUBS is an inactive");
        return false;
    }

    public static void restorePurchases()
    {
        Console.trace("Billing", "[BillingInterface] BillingInterface::restorePurchases");
        // When canMakePurchases is false nothing is sent; only the inner readiness check can
        // report a failure.
        if (canMakePurchases())
        {
            BillingHelper helper = BillingHelper.getInstance();
            BillingHelper.logDebug("restorePurchases");
            helper.restoring = true;

            if (helper.isBillingReady())
            {
                // Fresh lists drop results from an earlier restore, and the counter starts at one
                // for the INAPP query.
                helper.restoredSkus = new ArrayList<>();
                helper.restoredPurchaseJsons = new ArrayList<>();
                helper.pendingRestoreQueries = 1;

                BillingHelper.logDebug("restorePurchases - inapp");
                helper.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, helper);

                if (helper.isSubscriptionSupported())
                {
                    // The second query raises the count to two, so onPurchaseHistoryResponse waits
                    // for both before reporting.
                    helper.pendingRestoreQueries++;
                    BillingHelper.logDebug("restorePurchases - subs");
                    helper.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, helper);
                }
            }
            else
            {
                BillingHelper.logDebug("onRestoreFailed");
                // Sends the restore-failure status event, the same one a failed history query
                // sends.
                helper.sendEvent(new BillingStatusEvent(4));
            }
        }
    }
}
