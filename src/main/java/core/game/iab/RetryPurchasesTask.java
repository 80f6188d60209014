/*
 * Reads the purchases that the billing service reports as owned. For each purchase that passes the
 * product filter, it schedules a native verify-and-consume call on the native thread. The purchase
 * JSON is parsed only to pick out the product id, order id and developer payload, and the raw JSON
 * string and its signature are passed on as they came. Any exception, from the service or from the
 * JSON, is logged and ends the whole pass, so the purchases after a bad entry are not handed back.
 */
package core.game.iab;

import android.os.Bundle;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;
import com.lorritix.utils.Console;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Hands each owned purchase (only productId's, unless it is null) back to the native side to
 * verify and consume.
 */
public class RetryPurchasesTask implements Runnable
{
    public final IABHelper helper;
    public final boolean showResultPrompt;
    public final String productId;

    public RetryPurchasesTask(IABHelper helper, boolean showResultPrompt, String productId)
    {
        this.helper = helper;
        this.showResultPrompt = showResultPrompt;
        this.productId = productId;
    }

    @Override
    public void run()
    {
        try
        {
            // The API version is 3, the type is in-app and the continuation token is null, and the
            // call is made once, so only this one reply is read.
            Bundle owned = helper.serviceConnection.service.getPurchases(3, helper.activity.getPackageName(), "inapp", null);
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseData.size(); i++)
            {
                final String data = purchaseData.get(i);
                // Signatures are indexed in step with the purchase data, so a shorter signature
                // list throws and ends the pass.
                final String signature = signatures.get(i);
                final JSONObject purchase = new JSONObject(data);
                final String id = purchase.getString("productId");
                if (productId == null || productId.equals(id))
                {
                    // optString with a null fallback passes null when a purchase has no orderId or
                    // developerPayload.
                    helper.runOnNativeThread(() -> IABNativeInterface.nativeVerifyAndConsumeOnRetry(id, data, signature,
                            purchase.optString("orderId", null), purchase.optString("developerPayload", null), showResultPrompt));
                }
            }
        }
        catch (Exception e)
        {
            Console.trace("IABHelper", "[IAB] RetryPurchasesTask  -  Encountered an exception: " + e, Console.Level.ERROR);
        }
    }
}
