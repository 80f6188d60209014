/*
 * Tells the native side that a restore found no owned products, by calling
 * nativeOnRestoreNoProductsToRestore when run.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class NoProductsToRestoreTask implements Runnable
{
    public final IABHelper helper;

    public NoProductsToRestoreTask(IABHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        IABNativeInterface.nativeOnRestoreNoProductsToRestore();
    }
}
