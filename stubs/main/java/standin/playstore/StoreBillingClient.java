// Stand-in for the Play Billing Library's client (billing service), backed by PlayStore. Answers
// arrive on the main thread, as the library's do.
package standin.playstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreBillingClient extends BillingClient
{
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private int state = ConnectionState.DISCONNECTED;

    public StoreBillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    static BillingResult result(int responseCode)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage("Play Store stand-in").build();
    }

    static void purchasesUpdated(PurchasesUpdatedListener listener, JSONObject paid) throws JSONException
    {
        if (paid == null)
        {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        }
        else
        {
            // Purchases here carry an empty signature, while the library's carry the Play Store's
            // signature of the purchase data; queryPurchasesAsync and queryPurchaseHistoryAsync
            // build theirs the same way.
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase(paid.toString(), "")));
        }
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener)
    {
        this.stateListener = stateListener;
        // A second call while connecting gets no answer here, because the pending answer goes to
        // the first listener, and a call after endConnection connects again; the library answers
        // these with DEVELOPER_ERROR and SERVICE_DISCONNECTED, and answers a call made while
        // already connected with OK at once.
        if (state == ConnectionState.CONNECTING)
        {
            return;
        }
        state = ConnectionState.CONNECTING;
        main.post(() ->
        {
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /** The Play Store drops the connection. */
    public void disconnect()
    {
        state = ConnectionState.DISCONNECTED;
        main.post(() -> stateListener.onBillingServiceDisconnected());
    }

    @Override
    public void endConnection()
    {
        state = ConnectionState.CLOSED;
    }

    @Override
    public boolean isReady()
    {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState()
    {
        return state;
    }

    private int readiness()
    {
        return isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature)
    {
        if (!isReady())
        {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener)
    {
        int code = readiness();
        List<SkuDetails> details = new ArrayList<>();
        try
        {
            for (String sku : params.getSkusList())
            {
                JSONObject product = PlayStore.product(sku);
                if (code == BillingResponseCode.OK && product != null && product.optString("type").equals(params.getSkuType()))
                {
                    details.add(new SkuDetails(product.toString()));
                }
            }
        }
        catch (JSONException e)
        {
            code = BillingResponseCode.ERROR;
        }
        final int responseCode = code;
        main.post(() -> detailsListener.onSkuDetailsResponse(result(responseCode), responseCode == BillingResponseCode.OK ? details : null));
    }

    /**
     * Shows the purchase sheet. An owned in-app product is refused at once; for an owned
     * subscription the sheet reports it as already owned.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!isReady())
        {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        SkuDetails details = params.zzj().get(0);
        if (PlayStore.ownedPurchase(details.getSku()) != null)
        {
            if (!SkuType.SUBS.equals(details.getType()))
            {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
            return result(BillingResponseCode.OK);
        }
        PlayStore.openSheet(details.getSku(), null, listener);
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener)
    {
        final int code = readiness();
        List<Purchase> purchases = new ArrayList<>();
        try
        {
            for (JSONObject purchase : code == BillingResponseCode.OK ? PlayStore.owned(skuType) : new ArrayList<JSONObject>())
            {
                purchases.add(new Purchase(purchase.toString(), ""));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(code), purchases));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener)
    {
        final int code = readiness();
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try
        {
            for (JSONObject purchase : code == BillingResponseCode.OK ? PlayStore.owned(skuType) : new ArrayList<JSONObject>())
            {
                records.add(new PurchaseHistoryRecord(purchase.toString(), ""));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(result(code), code == BillingResponseCode.OK ? records : null));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener)
    {
        int code = readiness();
        if (code == BillingResponseCode.OK && !PlayStore.consume(params.getPurchaseToken()))
        {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        final int responseCode = code;
        main.post(() -> consumeListener.onConsumeResponse(result(responseCode), params.getPurchaseToken()));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        // Throws here, where the library returns the cached purchases of that type.
        throw new UnsupportedOperationException("not used by the game");
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener)
    {
        // Throws here, where the library acknowledges the purchase and answers the listener.
        throw new UnsupportedOperationException("not used by the game");
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener priceListener)
    {
        // Throws here, where the library shows the price change confirmation and answers the
        // listener.
        throw new UnsupportedOperationException("not used by the game");
    }
}
