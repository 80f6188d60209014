/*
 * Asks the billing service directly for owned inapp purchases, using API version 3, and reports
 * the outcome through the helper's notify methods.
 */
package core.game.iab;

import android.os.Bundle;

import com.lorritix.iab.IABHelper;
import com.lorritix.utils.Console;

import java.util.ArrayList;

/**
 * Restores the owned purchases: successful with their data and signatures, no products when
 * there are none, failed when the service cannot tell.
 */
public class RestorePurchasesTask implements Runnable
{
    public final IABHelper helper;

    public RestorePurchasesTask(IABHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        try
        {
            Bundle owned = helper.serviceConnection.service.getPurchases(3, helper.activity.getPackageName(), "inapp", null);
            // Any nonzero RESPONSE_CODE counts as failure, before the lists are read.
            if (owned.getInt("RESPONSE_CODE") != 0)
            {
                helper.notifyRestoreFailed();
                return;
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // An OK answer with an empty list is reported as no products rather than as a failure.
            if (purchaseData.isEmpty())
            {
                helper.notifyNoProductsToRestore();
                return;
            }
            // The two arrays keep the service's order, so signatures[i] goes with purchaseData[i].
            helper.notifyRestoreSuccessful(purchaseData.toArray(new String[0]), signatures.toArray(new String[0]));
        }
        catch (Exception e)
        {
            // Any exception, such as a null service or a failed remote call, is treated as a
            // failed restore.
            Console.trace("IABHelper", "[IAB] RestorePurchasesTask  -  Encountered an exception: " + e, Console.Level.ERROR);
            helper.notifyRestoreFailed();
        }
    }
}
