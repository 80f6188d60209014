/*
 * Runs after the owned-purchases query has filled purchases. For each purchased entry that matches
 * the sku filter, it sends one verify-and-consume event to the native side through
 * helper.sendEvent.
 */
package billingtasks;

import com.android.billingclient.api.Purchase;
import com.lorritix.billing.BillingHelper;
import com.lorritix.billing.BillingInterface;
import com.lorritix.utils.Console;

/**
 * Hands each owned purchase (only sku's, unless sku is null) back to the native side to verify
 * and consume.
 */
public class PurchaseRetryRunnable extends PurchasesRunnable
{
    public final BillingHelper helper;
    public final boolean userInitiatedCall;
    public final String sku;

    public PurchaseRetryRunnable(BillingHelper helper, boolean userInitiatedCall, String sku)
    {
        this.helper = helper;
        this.userInitiatedCall = userInitiatedCall;
        this.sku = sku;
    }

    @Override
    public void run()
    {
        // A failed query is only logged; the native side hears nothing.
        if (purchases == null)
        {
            BillingHelper.log("retry  -  query of owned purchases failed", Console.Level.ERROR);
            return;
        }
        for (final Purchase purchase : purchases)
        {
            final String productId = purchase.getSkus().get(0);
            // Pending purchases are skipped. With sku "gems" and owned "gems" and "coins", only
            // "gems" is sent; with sku null, both are.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && (sku == null || sku.equals(productId)))
            {
                BillingHelper.logDebug("retry  -  verifyAndConsumeOnRetry sku=" + productId);
                // The lambda captures this iteration's purchase and productId, which are read when
                // the event runs.
                helper.sendEvent(() -> BillingInterface.nativeVerifyAndConsumeOnRetry(productId, purchase.getOriginalJson(),
                        purchase.getSignature(), purchase.getOrderId(), userInitiatedCall));
            }
        }
    }
}
