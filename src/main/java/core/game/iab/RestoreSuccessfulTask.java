/*
 * Carries restored purchase data and their matching signatures, as two parallel arrays, into a
 * Runnable, so that the thread that runs it hands both to the native restore-success callback in a
 * single call.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class RestoreSuccessfulTask implements Runnable
{
    public final IABHelper helper;
    public final String[] purchaseDataArray;
    public final String[] signatureArray;

    public RestoreSuccessfulTask(IABHelper helper, String[] purchaseDataArray, String[] signatureArray)
    {
        this.helper = helper;
        this.purchaseDataArray = purchaseDataArray;
        this.signatureArray = signatureArray;
    }

    @Override
    public void run()
    {
        IABNativeInterface.nativeOnRestoreSuccessful(purchaseDataArray, signatureArray);
    }
}
