/*
 * Tells the native side that consuming purchases failed, passing on unchanged whether an error
 * message should be shown.
 */
package billingtasks;

import com.lorritix.billing.BillingInterface;

public class ConsumeFailedEvent implements Runnable
{
    public final boolean showErrorMessage;

    public ConsumeFailedEvent(boolean showErrorMessage)
    {
        this.showErrorMessage = showErrorMessage;
    }

    @Override
    public void run()
    {
        BillingInterface.nativeOnConsumePurchasesFailed(showErrorMessage);
    }
}
