/*
 * Asks the billing service for the details of a list of product ids and forwards each returned
 * product's title, description, price and currency to the native side. Ids the service doesn't
 * know are absent from the reply, so they get no callback. A non-zero response code, or any
 * exception, is logged and nothing is sent.
 */
package core.game.iab;

import android.os.Bundle;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;
import com.lorritix.utils.Console;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the service for the details of the pipe-separated product ids and sends each product's
 * info to the native side.
 */
public class UpdateProductInfoTask implements Runnable
{
    public final IABHelper helper;
    public final String productListIndex;

    public UpdateProductInfoTask(IABHelper helper, String productListIndex)
    {
        this.helper = helper;
        this.productListIndex = productListIndex;
    }

    @Override
    public void run()
    {
        try
        {
            Bundle query = new Bundle();
            // The pipe is escaped because split takes a regex, so "coins_small|coins_large|nosuch"
            // becomes three ids.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(productListIndex.split("\\|"))));
            Bundle details = helper.serviceConnection.service.getSkuDetails(3, helper.activity.getPackageName(), "inapp", query);
            if (details.getInt("RESPONSE_CODE") != 0)
            {
                Console.trace("IABHelper", "[IAB] UpdateProductInfoTask  -  response code = " + details.getInt("RESPONSE_CODE"), Console.Level.ERROR);
                return;
            }
            for (String detail : details.getStringArrayList("DETAILS_LIST"))
            {
                JSONObject product = new JSONObject(detail);
                // The price is converted from micros to units, so 990000 becomes 0.99. A missing
                // title, price or currency throws and stops the remaining products, while a
                // missing description becomes an empty string.
                IABNativeInterface.nativeOnProductInfoReceived(product.getString("productId"), product.getString("title"),
                        product.optString("description"), product.getLong("price_amount_micros") / 1000000.0,
                        product.getString("price_currency_code"));
            }
        }
        catch (Exception e)
        {
            Console.trace("IABHelper", "[IAB] UpdateProductInfoTask  -  Encountered an exception: " + e, Console.Level.ERROR);
        }
    }
}
