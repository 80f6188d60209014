// Stand-in for the game's C++ side (host): records each call of IABNativeInterface's native methods.
package standin.natives;

import com.lorritix.iab.IABNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only records its name and arguments in NativeCalls.calls, and the game's native code
 * never runs, so a test sees which calls came and in what order but none of their effects.
 */
@Implements(IABNativeInterface.class)
public class ShadowIABNativeInterface
{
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
    protected static void nativeOnBuyProductSuccessful(String productId, String purchaseData, String signature, String orderId, String developerPayload)
    {
        NativeCalls.record("nativeOnBuyProductSuccessful", productId, purchaseData, signature, orderId, developerPayload);
    }

    @Implementation
    protected static void nativeOnConsumePurchasesFailed(boolean shouldShowPrompt)
    {
        NativeCalls.record("nativeOnConsumePurchasesFailed", shouldShowPrompt);
    }

    @Implementation
    protected static void nativeOnProductInfoReceived(String productId, String name, String description, double price, String currencyCode)
    {
        NativeCalls.record("nativeOnProductInfoReceived", productId, name, description, price, currencyCode);
    }

    @Implementation
    protected static void nativeOnRestoreFailed()
    {
        NativeCalls.record("nativeOnRestoreFailed");
    }

    @Implementation
    protected static void nativeOnRestoreNoProductsToRestore()
    {
        NativeCalls.record("nativeOnRestoreNoProductsToRestore");
    }

    @Implementation
    protected static void nativeOnRestoreSuccessful(String[] purchaseDataArray, String[] signatureArray)
    {
        NativeCalls.record("nativeOnRestoreSuccessful", purchaseDataArray, signatureArray);
    }

    @Implementation
    protected static void nativeAbortTransactions()
    {
        NativeCalls.record("nativeAbortTransactions");
    }

    @Implementation
    protected static void nativeDeliverConsumedPurchases(String[] purchaseDataArray)
    {
        NativeCalls.record("nativeDeliverConsumedPurchases", (Object) purchaseDataArray);
    }

    @Implementation
    protected static void nativeVerifyAndConsumeOnRetry(String productId, String purchaseData, String signature, String orderId, String developerPayload, boolean showResultPrompt)
    {
        NativeCalls.record("nativeVerifyAndConsumeOnRetry", productId, purchaseData, signature, orderId, developerPayload, showResultPrompt);
    }
}
