/*
 * Runs once purchases has been filled by the owned-purchases query, finds the purchase to consume
 * and consumes it through the helper's billing client. A missing purchase and a failed consume
 * both end in helper.onConsumePurchasesFailed with the same flag; only a successful consume with
 * deliverProduct set reaches the native side with skuJSON.
 */
package billingtasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lorritix.billing.BillingHelper;
import com.lorritix.billing.BillingInterface;

/**
 * Consumes the owned, purchased (not pending) purchase of productId, then delivers skuJSON to the
 * native side when asked. Failures follow consumePurchase's rule for showing the error.
 */
public class ConsumePurchaseRunnable extends PurchasesRunnable
{
    public final BillingHelper helper;
    public final boolean triggeredAfterError;
    public final boolean userInitiatedCall;
    public final String skuJSON;
    public final String productId;
    public final boolean deliverProduct;

    public ConsumePurchaseRunnable(BillingHelper helper, boolean triggeredAfterError, boolean userInitiatedCall,
            String skuJSON, String productId, boolean deliverProduct)
    {
        this.helper = helper;
        this.triggeredAfterError = triggeredAfterError;
        this.userInitiatedCall = userInitiatedCall;
        this.skuJSON = skuJSON;
        this.productId = productId;
        this.deliverProduct = deliverProduct;
    }

    @Override
    public void run()
    {
        // Not after an error gives true; after an error and user-initiated gives true; after an
        // error alone gives false.
        final boolean showErrorMessage = !triggeredAfterError || userInitiatedCall;
        Purchase owned = null;
        if (purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                // Only the first sku of each purchase is compared, and the owned == null test
                // keeps the first match; pending or other non-PURCHASED states are passed over.
                if (owned == null && purchase.getSkus().get(0).equals(productId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    owned = purchase;
                }
            }
        }
        // Also reached when purchases is null, which is how a failed query arrives.
        if (owned == null)
        {
            BillingHelper.logDebug("consumePurchase  -  sku=" + productId + " is not owned");
            helper.onConsumePurchasesFailed(showErrorMessage);
            return;
        }

        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(owned.getPurchaseToken()).build();
        // consumeAsync returns before the outcome is known and the callback runs later, using the
        // final showErrorMessage captured here.
        helper.billingClient.consumeAsync(params, (billingResult, purchaseToken) ->
        {
            BillingHelper.logDebug("onConsumeResponse  -  responseCode=" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
                helper.onConsumePurchasesFailed(showErrorMessage);
            }
            else if (deliverProduct)
            {
                helper.sendEvent(() -> BillingInterface.nativeDeliverConsumedPurchase(skuJSON));
            }
        });
    }
}
