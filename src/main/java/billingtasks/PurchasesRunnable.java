package billingtasks;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Work on the owned in-app purchases; purchases is null when their query failed.
 */
public abstract class PurchasesRunnable implements Runnable
{
    public List<Purchase> purchases;
}
