/*
 * Tells the native side that restoring purchases failed, by calling nativeOnRestoreFailed when
 * run.
 */
package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

public class RestoreFailedTask implements Runnable
{
    public final IABHelper helper;

    public RestoreFailedTask(IABHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        IABNativeInterface.nativeOnRestoreFailed();
    }
}
