/*
 * Tells the native side that a purchase was cancelled, by calling nativeOnBuyProductCancelled when
 * run.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class BuyProductCancelledTask implements Runnable
{
    public final IABHelper helper;

    public BuyProductCancelledTask(IABHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        IABNativeInterface.nativeOnBuyProductCancelled();
    }
}
