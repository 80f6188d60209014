package androidx.activity;

import com.lorritix.billing.BillingHelper;

/**
 * 20: an already owned product passed on as a user-initiated retry.
 */
public class h_2 implements Runnable
{
    public final String productId;
    public final int code;

    public h_2(String productId, int code)
    {
        this.productId = productId;
        this.code = code;
    }

    @Override
    public void run()
    {
        if (code == 20)
        {
            BillingHelper.getInstance().retry(productId, true);
        }
    }
}
