// Stand-in for the game's C++ side (host): records each call of BillingInterface's native methods.
package standin.natives;

import com.lorritix.billing.BillingInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only records its name and arguments in NativeCalls.calls, and the game's native code
 * never runs, so a test sees which calls came and in what order but none of their effects.
 */
@Implements(BillingInterface.class)
public class ShadowBillingInterface
{
    @Implementation
    protected static void nativeOnProductInfoReceived(String productID, String productTitle, String priceString, double price, String currencyCode)
    {
        NativeCalls.record("nativeOnProductInfoReceived", productID, productTitle, priceString, price, currencyCode);
    }

    @Implementation
    protected static void nativeOnBuyProductSuccessful(String productId, String purchaseData, String signature, String stringTransactionID, String developerPayload)
    {
        NativeCalls.record("nativeOnBuyProductSuccessful", productId, purchaseData, signature, stringTransactionID, developerPayload);
    }

    @Implementation
    protected static void nativeOnBuyProductCancelled()
    {
        NativeCalls.record("nativeOnBuyProductCancelled");
    }

    @Implementation
    protected static void nativeOnBuyProductError()
    {
        NativeCalls.record("nativeOnBuyProductError");
    }

    @Implementation
    protected static void nativeOnConsumePurchasesFailed(boolean showErrorMessage)
    {
        NativeCalls.record("nativeOnConsumePurchasesFailed", showErrorMessage);
    }

    @Implementation
    protected static void nativeDeliverConsumedPurchase(String skuJSON)
    {
        NativeCalls.record("nativeDeliverConsumedPurchase", skuJSON);
    }

    @Implementation
    protected static void nativeVerifyAndConsumeOnRetry(String sku, String originalJson, String signature, String stringTransactionID, boolean userInitiatedCall)
    {
        NativeCalls.record("nativeVerifyAndConsumeOnRetry", sku, originalJson, signature, stringTransactionID, userInitiatedCall);
    }

    @Implementation
    protected static void nativeOnRestoreNoProductsToRestore()
    {
        NativeCalls.record("nativeOnRestoreNoProductsToRestore");
    }

    @Implementation
    protected static void nativeOnRestoreSuccessful(String[] productIDs, String[] jsonStrings)
    {
        NativeCalls.record("nativeOnRestoreSuccessful", productIDs, jsonStrings);
    }

    @Implementation
    protected static void nativeOnRestoreFailed()
    {
        NativeCalls.record("nativeOnRestoreFailed");
    }

    @Implementation
    protected static void nativeOnUserInitiatedRetrySuccessful()
    {
        NativeCalls.record("nativeOnUserInitiatedRetrySuccessful");
    }
}
