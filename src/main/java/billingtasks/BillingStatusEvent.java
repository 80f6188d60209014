package billingtasks;

import com.lorritix.billing.BillingInterface;

/**
 * A billing status event for the native side: 4 restore failed, 6 purchase cancelled, 7 purchase
 * error, 8 no products to restore.
 */
public class BillingStatusEvent implements Runnable
{
    public final int code;

    public BillingStatusEvent(int code)
    {
        this.code = code;
    }

    @Override
    public void run()
    {
        switch (code)
        {
            case 4:
                BillingInterface.nativeOnRestoreFailed();
                break;
            case 6:
                BillingInterface.nativeOnBuyProductCancelled();
                break;
            case 7:
                BillingInterface.nativeOnBuyProductError();
                break;
            case 8:
                BillingInterface.nativeOnRestoreNoProductsToRestore();
                break;
            default:
                break;
        }
    }
}
