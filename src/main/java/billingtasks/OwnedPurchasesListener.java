/*
 * Bridges the billing client's owned-purchases query to a PurchasesRunnable: the result is stored
 * in the runnable's purchases field, and the runnable is then run directly on the thread that
 * delivers the response.
 */
package billingtasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.lorritix.billing.BillingHelper;

import java.util.List;

/**
 * 12: receives the owned purchases and hands them to the runnable, then runs it. A failed query
 * hands on null.
 */
public class OwnedPurchasesListener implements PurchasesResponseListener
{
    public final int code;
    public final BillingHelper helper;
    public final PurchasesRunnable runnable;

    public OwnedPurchasesListener(int code, BillingHelper helper, PurchasesRunnable runnable)
    {
        this.code = code;
        this.helper = helper;
        this.runnable = runnable;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
    {
        // Any other code leaves the runnable unrun.
        if (code == 12)
        {
            BillingHelper.logDebug("onQueryPurchasesResponse  -  responseCode=" + billingResult.getResponseCode());
            // A non-OK response discards the list, so the runnable's null branch handles the
            // failure.
            runnable.purchases = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? purchases : null;
            runnable.run();
        }
    }
}
