/*
 * Holds a completed purchase's product id, purchase data, signature, transaction id and developer
 * payload. When run, it logs the product id and passes all five unchanged to
 * nativeOnBuyProductSuccessful.
 */
package billingtasks;

import com.lorritix.billing.BillingHelper;
import com.lorritix.billing.BillingInterface;

/**
 * Hands a purchase to the native side, which verifies it.
 */
public class VerifyPurchaseRunnable implements Runnable
{
    public final BillingHelper helper;
    public final String productId;
    public final String purchaseData;
    public final String signature;
    public final String transactionId;
    public final String developerPayload;

    public VerifyPurchaseRunnable(BillingHelper helper, String productId, String purchaseData, String signature, String transactionId, String developerPayload)
    {
        this.helper = helper;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.transactionId = transactionId;
        this.developerPayload = developerPayload;
    }

    @Override
    public void run()
    {
        BillingHelper.logDebug("onBuyProductSuccessful  -  sku=" + productId);
        // Argument order must follow the native method's parameter order.
        BillingInterface.nativeOnBuyProductSuccessful(productId, purchaseData, signature, transactionId, developerPayload);
    }
}
