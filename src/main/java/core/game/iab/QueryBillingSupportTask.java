package core.game.iab;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABServiceConnection;
import com.lorritix.utils.Console;

/**
 * Asks the service whether in-app billing (API version 3) is supported and keeps the answer on
 * the connection; with callCallbacks the cached billingSupportStatus is refreshed too.
 */
public class QueryBillingSupportTask implements Runnable
{
    public final IABHelper helper;
    public final boolean callCallbacks;

    public QueryBillingSupportTask(IABHelper helper, boolean callCallbacks)
    {
        this.helper = helper;
        this.callCallbacks = callCallbacks;
    }

    @Override
    public void run()
    {
        IABServiceConnection connection = helper.serviceConnection;
        // 3 is BILLING_UNAVAILABLE, the answer when the service cannot be asked.
        int responseCode = 3;
        try
        {
            responseCode = connection.service.isBillingSupported(3, helper.activity.getPackageName(), "inapp");
        }
        catch (Exception e)
        {
            Console.trace("IABHelper", "[IAB] QueryBillingSupportTask  -  " + e, Console.Level.ERROR);
        }
        Console.trace("IABHelper", "[IAB] QueryBillingSupportTask  -  response code = " + responseCode, Console.Level.DEBUG);
        connection.billingResponseCode = responseCode;
        if (callCallbacks)
        {
            connection.billingSupportStatus = responseCode;
        }
    }
}
