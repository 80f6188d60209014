/*
 * Passes the data strings of consumed purchases, as one array, to nativeDeliverConsumedPurchases
 * when run; an empty array is passed on as it is.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class DeliverConsumedPurchasesTask implements Runnable
{
    public final IABHelper helper;
    public final String[] purchaseDataArray;

    public DeliverConsumedPurchasesTask(IABHelper helper, String[] purchaseDataArray)
    {
        this.helper = helper;
        this.purchaseDataArray = purchaseDataArray;
    }

    @Override
    public void run()
    {
        IABNativeInterface.nativeDeliverConsumedPurchases(purchaseDataArray);
    }
}
