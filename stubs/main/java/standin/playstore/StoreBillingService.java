// Stand-in for the Play Store's legacy in-app billing service (billing service): a binder over
// PlayStore, for API version 3. The start and the tests register it with Robolectric.
package standin.playstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;

public class StoreBillingService extends IInAppBillingService.Stub
{
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;

    public StoreBillingService(Context context)
    {
        this.context = context;
    }

    private static boolean supported(int apiVersion, String type)
    {
        return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    private static Bundle response(int code)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        if (!supported(apiVersion, type))
        {
            return response(BILLING_UNAVAILABLE);
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            JSONObject product = PlayStore.product(sku);
            if (product != null && product.optString("type").equals(type))
            {
                details.add(product.toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        JSONObject product = PlayStore.product(sku);
        if (!supported(apiVersion, type))
        {
            return response(BILLING_UNAVAILABLE);
        }
        if (product == null || !product.optString("type").equals(type))
        {
            return response(ITEM_UNAVAILABLE);
        }
        if (PlayStore.ownedPurchase(sku) != null)
        {
            return response(ITEM_ALREADY_OWNED);
        }
        PlayStore.openSheet(sku, developerPayload, null);
        Intent sheet = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, sheet, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        if (!supported(apiVersion, type))
        {
            return response(BILLING_UNAVAILABLE);
        }
        // continuationToken is ignored, and every owned purchase comes back in one bundle with
        // neither INAPP_PURCHASE_ITEM_LIST nor INAPP_CONTINUATION_TOKEN, whereas the Play Store's
        // service returns both keys and pages long lists.
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : PlayStore.owned(type))
        {
            data.add(purchase.toString());
            // This signature is built from the purchase token rather than being an RSA signature
            // of the purchase data as the Play Store gives, so a check with the app's public key
            // fails on it.
            signatures.add(PlayStore.signature(purchase));
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        if (apiVersion != 3)
        {
            return BILLING_UNAVAILABLE;
        }
        return PlayStore.consume(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }
}
