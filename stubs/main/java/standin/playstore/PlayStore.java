// Stand-in for the Google Play Store (billing service): the product catalogue (catalogue.json
// beside this class) and the purchases the user owns. Nothing is owned at the start and nothing
// here buys: the store answers unpaid. Only tests add to owned.
package standin.playstore;

import android.content.Intent;

import com.android.billingclient.api.PurchasesUpdatedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayStore
{
    /**
     * A purchase sheet on screen: listener is the Play Billing client's, null for the legacy
     * service, whose buyer's developerPayload the sheet keeps.
     */
    public static class Sheet
    {
        public final String productId;
        public final String developerPayload;
        public final PurchasesUpdatedListener listener;

        Sheet(String productId, String developerPayload, PurchasesUpdatedListener listener)
        {
            this.productId = productId;
            this.developerPayload = developerPayload;
            this.listener = listener;
        }
    }

    public static final List<JSONObject> catalogue = load();
    /** Purchase data of each owned, unconsumed purchase: productId, purchaseToken, orderId, ... */
    public static final List<JSONObject> owned = new CopyOnWriteArrayList<>();
    public static Sheet sheet;

    private static List<JSONObject> load()
    {
        try (InputStream in = PlayStore.class.getResourceAsStream("catalogue.json"))
        {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < products.length(); i++)
            {
                list.add(products.getJSONObject(i));
            }
            return list;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    public static JSONObject product(String productId)
    {
        for (JSONObject product : catalogue)
        {
            if (product.optString("productId").equals(productId))
            {
                return product;
            }
        }
        return null;
    }

    public static JSONObject ownedPurchase(String productId)
    {
        for (JSONObject purchase : owned)
        {
            if (purchase.optString("productId").equals(productId))
            {
                return purchase;
            }
        }
        return null;
    }

    /** Owned purchases of products of that type ("inapp" or "subs"). */
    public static List<JSONObject> owned(String type)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject purchase : owned)
        {
            JSONObject product = product(purchase.optString("productId"));
            if (product != null && product.optString("type").equals(type))
            {
                list.add(purchase);
            }
        }
        return list;
    }

    /** Removes the owned purchase with that token; false when there is none. */
    public static boolean consume(String purchaseToken)
    {
        for (JSONObject purchase : owned)
        {
            if (purchase.optString("purchaseToken").equals(purchaseToken))
            {
                return owned.remove(purchase);
            }
        }
        return false;
    }

    /** The store's signature of a purchase, its own for each purchase token. */
    public static String signature(JSONObject purchase)
    {
        return "signed-" + purchase.optString("purchaseToken");
    }

    public static void openSheet(String productId, String developerPayload, PurchasesUpdatedListener listener)
    {
        sheet = new Sheet(productId, developerPayload, listener);
    }

    /**
     * The sheet closes: paid when its product is owned by then, else cancelled. A Play Billing
     * sheet answers its listener itself; for the legacy service the legacy result is returned,
     * the purchase data, carrying the sheet's developer payload, and its signature, or null when
     * cancelled, for the activity that started the sheet.
     */
    public static Intent closeSheet() throws JSONException
    {
        Sheet closed = sheet;
        sheet = null;
        JSONObject paid = ownedPurchase(closed.productId);
        if (closed.listener != null)
        {
            StoreBillingClient.purchasesUpdated(closed.listener, paid);
            return null;
        }
        return paid == null ? null : new Intent()
                .putExtra("INAPP_PURCHASE_DATA", paid.put("developerPayload", closed.developerPayload).toString())
                .putExtra("INAPP_DATA_SIGNATURE", signature(paid));
    }
}
