/*
 * Carries a successful purchase's product id, purchase data, signature, order id and developer
 * payload to the native side, passing them unchanged to nativeOnBuyProductSuccessful when run.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class BuyProductSuccessfulTask implements Runnable
{
    public final IABHelper helper;
    public final String productId;
    public final String purchaseData;
    public final String signature;
    public final String orderId;
    public final String developerPayload;

    public BuyProductSuccessfulTask(IABHelper helper, String productId, String purchaseData, String signature, String orderId, String developerPayload)
    {
        this.helper = helper;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    @Override
    public void run()
    {
        // Argument order must follow the native method's parameters; the order id goes in the slot
        // after the signature.
        IABNativeInterface.nativeOnBuyProductSuccessful(productId, purchaseData, signature, orderId, developerPayload);
    }
}
