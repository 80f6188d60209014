/*
 * Static bridge between native game code and the Java billing layer. The native declarations
 * receive purchase, restore and product-info results in native code, while the static Java methods
 * forward requests to the IABHelper singleton. Availability combines IABHelper.billingAvailable
 * with a billing response code of 0 from the service connection, and the product-info, restore and
 * automatic-retry entry points do nothing when it is false. The consume entry points differ only
 * in the flags they pass to IABHelper.consumePurchase.
 */
package com.lorritix.iab;

import com.lorritix.utils.Console;

public class IABNativeInterface
{
    public static native void nativeSetGoogleAccountAddress(String accountAddress);

    public static native void nativeOnBuyProductCancelled();

    public static native void nativeOnBuyProductError();

    public static native void nativeOnBuyProductSuccessful(String productId, String purchaseData, String signature, String orderId, String developerPayload);

    public static native void nativeOnConsumePurchasesFailed(boolean shouldShowPrompt);

    public static native void nativeOnProductInfoReceived(String productId, String name, String description, double price, String currencyCode);

    public static native void nativeOnRestoreFailed();

    public static native void nativeOnRestoreNoProductsToRestore();

    public static native void nativeOnRestoreSuccessful(String[] purchaseDataArray, String[] signatureArray);

    public static native void nativeAbortTransactions();

    public static native void nativeDeliverConsumedPurchases(String[] purchaseDataArray);

    public static native void nativeOnUserInitiatedRetrySuccessful();

    public static native void nativeVerifyAndConsumeOnRetry(String productId, String purchaseData, String signature, String orderId, String developerPayload, boolean showResultPrompt);

    public static boolean canMakePurchases()
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::canMakePurchases", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // Both conditions must hold: onStart found the billing service, and the connection's
        // response code is 0.
        return iab.billingAvailable && iab.serviceConnection.getBillingResponseCode() == 0;
    }

    public static int getBillingSupportStatus()
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::getBillingSupportStatus", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // Returns whatever status the connection last stored; this call queries nothing itself.
        return iab.serviceConnection.billingSupportStatus;
    }

    /**
     * Unlike the methods below, this skips the canMakePurchases check; IABHelper.buyProduct only
     * proceeds when a service is bound.
     */
    public static void buyProduct(String productID, String dev_payload)
    {
        IABHelper iab = IABHelper.getInstance();
        iab.buyProduct(productID, dev_payload);
    }

    public static void consumeProductWithoutDelivering(String purchaseData)
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductWithoutDelivering", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // All flags are false, so the purchase is consumed without delivering its content.
        iab.consumePurchase(purchaseData, false, false, false, false);
    }

    public static void consumeProductOnRetry(String purchaseData, boolean deliverContent)
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductOnRetry", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // Delivery and retrying are on, and the caller's deliverContent becomes
        // deliverContentOnRestore.
        iab.consumePurchase(purchaseData, true, true, deliverContent, false);
    }

    public static void consumeProductAndDeliver(String purchaseData)
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductAndDeliver", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // Normal purchase path: delivers content and is not a retry.
        iab.consumePurchase(purchaseData, true, false, false, false);
    }

    public static void debugConsumeAllIncludingPets()
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::debugConsumeAllIncludingPets  -  The call to this method should be removed now that it has been executed!", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // Passes no purchase data, with retrying and includePets set and no delivery.
        iab.consumePurchase(null, false, true, false, true);
    }

    public static void showErrorDialogAndAbort(String messageUid, String messageUidAlt)
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::showErrorDialogAndAbort", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        iab.showErrorDialog(messageUid, messageUidAlt);
    }

    public static void updateProductInfo(String productListIndex)
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::updateProductInfo", Console.Level.DEBUG);

        // Skipped silently when purchases are unavailable, so no product info callback follows.
        if (canMakePurchases())
        {
            IABHelper iab = IABHelper.getInstance();
            iab.updateProductInfo(productListIndex);
        }
    }

    public static void restorePurchases()
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::restorePurchases", Console.Level.DEBUG);

        if (canMakePurchases()) {
            IABHelper iab = IABHelper.getInstance();
            iab.restorePurchases();
        }
    }

    public static void autoRetryUnconsumedPurchases()
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::autoRetryUnconsumedPurchases", Console.Level.DEBUG);

        if (canMakePurchases()) {
            IABHelper iab = IABHelper.getInstance();
            iab.beginAutomaticRetry();
        }
    }

    public static void updateBillingSupportStatus()
    {
        Console.trace("IABNativeInterface", "[IAB] IABNativeInterface::updateBillingSupportStatus", Console.Level.DEBUG);

        IABHelper iab = IABHelper.getInstance();
        // Runs regardless of canMakePurchases, unlike the other entry points that need billing.
        iab.serviceConnection.updateBillingSupportStatus();
    }
}
