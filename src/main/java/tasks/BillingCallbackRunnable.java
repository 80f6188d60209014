/*
 * Wraps one billing callback as a Runnable, with code choosing which callback it is. Each
 * constructor fills only the fields that its case reads, and the fields the other constructor
 * skips stay null or false. The switch ignores every code other than 14 and 15.
 */
package tasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.lorritix.billing.BillingHelper;
import com.lorritix.billing.BillingInterface;

/**
 * 15: billing setup finished. When it succeeded, purchases left unfinished are resumed and the
 * subscription history is queried, with restoring set as given, to fill ownedSubscriptions.
 * 14: restore successful, handing the restored ids and purchase JSON to the native side.
 */
public class BillingCallbackRunnable implements Runnable
{
    public final int code;
    public BillingHelper helper;
    public BillingResult billingResult;
    public boolean restoring;
    public String[] ids;
    public String[] jsonStrings;

    /**
     * Builds the code 15 case; ids and jsonStrings stay null.
     */
    public BillingCallbackRunnable(int code, BillingHelper helper, BillingResult billingResult, boolean restoring)
    {
        this.code = code;
        this.helper = helper;
        this.billingResult = billingResult;
        this.restoring = restoring;
    }

    /**
     * Builds the code 14 case. helper and billingResult stay null, so code 15 has to come through
     * the other constructor, because run reads both.
     */
    public BillingCallbackRunnable(int code, String[] ids, String[] jsonStrings)
    {
        this.code = code;
        this.ids = ids;
        this.jsonStrings = jsonStrings;
    }

    @Override
    public void run()
    {
        switch (code)
        {
            case 15:
                BillingHelper.logDebug("[#BillingHelper] onBillingSetupFinished  -  responseCode=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // Pending in-app purchases are resumed whether or not subscriptions are
                    // supported.
                    helper.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, helper::onResumePendingPurchaseResult);
                    if (helper.isSubscriptionSupported())
                    {
                        // The helper itself is the history listener, so its restoring flag is set
                        // before the query is sent.
                        helper.restoring = restoring;
                        helper.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, helper);
                    }
                }
                break;
            case 14:
                BillingInterface.nativeOnRestoreSuccessful(ids, jsonStrings);
                break;
            default:
                break;
        }
    }
}
