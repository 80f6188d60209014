/*
 * Talks directly to the Play billing service through the helper's connection, using API version 3
 * and the inapp type. Any exception, whether from the service, from JSON parsing or from a
 * rejected consume, ends in one failure path that logs and reports to the native side on its
 * thread.
 */
package core.game.iab;

import android.os.Bundle;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;
import com.lorritix.utils.Console;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Consumes purchaseData's purchase, or with null every owned purchase (pets only with
 * includePets), then delivers the consumed purchase data when deliverContent is set. A failure
 * shows its prompt unless this is a retry whose caller did not ask for it.
 */
public class ConsumePurchaseTask implements Runnable
{
    public final IABHelper helper;
    public final boolean isRetrying;
    public final boolean deliverContentOnRestore;
    public final String purchaseData;
    public final boolean includePets;
    public final boolean deliverContent;

    public ConsumePurchaseTask(IABHelper helper, boolean isRetrying, boolean deliverContentOnRestore, String purchaseData, boolean includePets, boolean deliverContent)
    {
        this.helper = helper;
        this.isRetrying = isRetrying;
        this.deliverContentOnRestore = deliverContentOnRestore;
        this.purchaseData = purchaseData;
        this.includePets = includePets;
        this.deliverContent = deliverContent;
    }

    @Override
    public void run()
    {
        // Not retrying gives true; retrying gives true only with deliverContentOnRestore. Final so
        // the failure lambda can capture it.
        final boolean shouldShowPrompt = !isRetrying || deliverContentOnRestore;
        try
        {
            String packageName = helper.activity.getPackageName();
            List<String> purchases = Collections.singletonList(purchaseData);
            if (purchaseData == null)
            {
                // Only when no single purchase was given: the owned list replaces the one-element
                // list.
                Bundle owned = helper.serviceConnection.service.getPurchases(3, packageName, "inapp", null);
                purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            }
            ArrayList<String> consumed = new ArrayList<>();
            for (String data : purchases)
            {
                JSONObject purchase = new JSONObject(data);
                // The pet filter applies only to the owned list; an explicit purchaseData is
                // consumed whatever its id. Any productId starting with "pet" counts, such as
                // "pet_dragon" or "petfood".
                if (purchaseData == null && !includePets && purchase.getString("productId").startsWith("pet"))
                {
                    continue;
                }
                int responseCode = helper.serviceConnection.service.consumePurchase(3, packageName, purchase.getString("purchaseToken"));
                // 0 means the consume succeeded; any other code throws, so the loop stops there.
                if (responseCode != 0)
                {
                    throw new IllegalStateException("consumePurchase response code = " + responseCode);
                }
                consumed.add(data);
            }
            // Reached only if every listed purchase was consumed or skipped. If all owned
            // purchases were pets and includePets is false, an empty array is delivered.
            if (deliverContent)
            {
                helper.deliverConsumedPurchases(consumed.toArray(new String[0]));
            }
        }
        catch (Exception e)
        {
            Console.trace("IABHelper", "[IAB] IABHelper::onConsumePurchasesFailed  -  " + e, Console.Level.ERROR);
            helper.runOnNativeThread(() -> IABNativeInterface.nativeOnConsumePurchasesFailed(shouldShowPrompt));
        }
    }
}
