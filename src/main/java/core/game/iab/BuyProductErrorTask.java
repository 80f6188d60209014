/*
 * Tells the native side that a purchase ended in error, by calling nativeOnBuyProductError when
 * run.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class BuyProductErrorTask implements Runnable
{
    public final IABHelper helper;

    public BuyProductErrorTask(IABHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        IABNativeInterface.nativeOnBuyProductError();
    }
}
