/*
 * Starts a retry for one product on BillingHelper's shared instance, flagged true as
 * user-initiated.
 */
package billingtasks;

import com.lorritix.billing.BillingHelper;

/**
 * 20: an already owned product passed on as a user-initiated retry.
 */
public class UserInitiatedRetryRunnable implements Runnable
{
    public final String productId;
    public final int code;

    public UserInitiatedRetryRunnable(String productId, int code)
    {
        this.productId = productId;
        this.code = code;
    }

    @Override
    public void run()
    {
        // Any code other than 20 makes run do nothing.
        if (code == 20)
        {
            BillingHelper.getInstance().retry(productId, true);
        }
    }
}
