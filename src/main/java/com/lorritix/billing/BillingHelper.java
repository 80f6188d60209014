/*
 * Wraps the Play Billing client in a singleton that implements the four billing listener
 * interfaces and turns their results into events for the rest of the app. onStart must run first
 * because it builds the client and starts the connection; until then isBillingReady is false and
 * the calls that check it stop early. Product details from onSkuDetailsResponse fill skuDetailsMap
 * for later purchase launches, and purchase updates and pending-purchase results go through
 * verifyPurchase. A restore uses the restored lists, ownedSubscriptions and pendingRestoreQueries,
 * which BillingInterface prepares before issuing history queries. Consume and retry first query
 * owned in-app purchases and hand the result, with a prepared runnable, to a listener.
 */
package com.lorritix.billing;

import tasks.BillingCallbackRunnable;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.CrashUtilsJNI;
import com.lorritix.helpers.OsUtilsHelper;
import com.lorritix.utils.Console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import billingtasks.BillingStatusEvent;
import billingtasks.ConsumeFailedEvent;
import billingtasks.ConsumePurchaseRunnable;
import billingtasks.OwnedPurchasesListener;
import billingtasks.ProductInfoEvent;
import billingtasks.PurchaseRetryRunnable;
import billingtasks.UserInitiatedRetryRunnable;
import billingtasks.VerifyPurchaseRunnable;

public class BillingHelper extends BaseHelper implements PurchasesUpdatedListener,
        BillingClientStateListener,
        SkuDetailsResponseListener,
        PurchaseHistoryResponseListener
{
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static BillingHelper instance = null;

    public BillingClient billingClient;
    /**
     * Maps product id to the SkuDetails received in onSkuDetailsResponse; buyProduct needs an
     * entry here to launch a purchase flow.
     */
    public HashMap skuDetailsMap;
    /**
     * Last product id passed to buyProduct; onPurchasesUpdated reads it when Play reports the item
     * as already owned.
     */
    public String pendingProductId;
    /**
     * Set by restorePurchases; while true, history responses count down pendingRestoreQueries and
     * report the restore outcome.
     */
    public boolean restoring = false;
    /**
     * restoredSkus and restoredPurchaseJsons are parallel: both get an entry only when a record's
     * JSON parses, so index i in one belongs to index i in the other.
     */
    public ArrayList restoredSkus;
    public ArrayList restoredPurchaseJsons;
    /**
     * Subscription and ad_free product ids seen in purchase history;
     * isSubcriptionTrialPeriodAvailable refuses a trial for any id listed here.
     */
    public ArrayList ownedSubscriptions;
    /**
     * Number of history queries still outstanding in a restore, set to 1 or 2 by restorePurchases;
     * the restore result is sent when it reaches zero.
     */
    public int pendingRestoreQueries;

    /**
     * The collections are created here and the fields have no initializers, so other code should
     * obtain the helper through this method, not the constructor.
     */
    public static BillingHelper getInstance()
    {
        if (instance == null)
        {
            instance = new BillingHelper();
            instance.skuDetailsMap = new HashMap();
            instance.restoring = false;
            instance.restoredSkus = new ArrayList();
            instance.restoredPurchaseJsons = new ArrayList();
            instance.ownedSubscriptions = new ArrayList();
        }
        return instance;
    }

	public static void logDebug(String message) 
	{
		log(message, Console.Level.DEBUG);
	}

    public static void log(String log, Console.Level level)
    {
        Console.trace("Billing", "[BillingHelper] " + log, level);
    }

	@Override
	public final void onStart()
	{
        // The client is built with the inherited activity as its context and this helper as the
        // purchases listener, so purchase results arrive in onPurchasesUpdated.
        logDebug("[#BillingHelper] onStart");
        //Initialize the BillingClient
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        //Lets start connection to Google Play
        //It is a non-blocking method (method will return the control before fully executing)
        billingClient.startConnection(this); // Will call onBillingSetupFinished(BillingResult billingResult)
    }

	@Override
	public final void onStop()
	{
	    // Any exception is logged and reported for crash diagnostics instead of propagating out of
	    // the lifecycle call; the connection is only ended when an activity is also set.
	    try
        {
		    if (billingClient != null && activity != null)
            {
			    billingClient.endConnection();
		    }
        }
        catch (Exception e)
        {

            log("onStop  -  Encountered an exception.", Console.Level.ERROR);
            e.printStackTrace();
            CrashUtilsJNI.logForCrash("BillingHelper::onStop() was called and tried to endConnection of BillingClient, but it failed.");
	    }
	}
	
	// Method to check if Sub is available
	public final boolean isSubscriptionSupported()
	{
		
		// False when the client is missing, when the feature check returns null, or for any
		// response code other than OK.
		if (billingClient != null)
		{
			BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
							
			if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
			{
				return true;
			}	
		}
		return false;
	}

	public final boolean isBillingReady()
	{
		// A client that exists but is not ready gets a new connection attempt; since
		// startConnection returns before connecting, the value returned reflects the state at the
		// moment of the call, so the caller that triggered the reconnect still sees false.
		if (billingClient != null && !billingClient.isReady())
		{
			billingClient.startConnection(this);
		}
		return billingClient != null && billingClient.isReady();
	}

	public final void consumePurchase(final String productId, final String transactionId, final boolean deliverProduct, 
		final boolean triggeredAfterError, final boolean userInitiatedCall)
	{
		logDebug("consumePurchase  -  sku=" + productId);

		if (!isBillingReady())
		{
            log("consumePurchase  -  billing client is not ready", Console.Level.WARNING);
            // Example of the flag: a direct consume (triggeredAfterError false) shows the error,
            // an automatic retry (true, false) does not, and a user-started retry (true, true)
            // does.
            onConsumePurchasesFailed(!triggeredAfterError || userInitiatedCall);
			return;
		}
		ConsumePurchaseRunnable consumePurchaseRunnable = new ConsumePurchaseRunnable(this, 
				triggeredAfterError, userInitiatedCall, transactionId, productId, deliverProduct);

		// The consume itself is not done here: the owned in-app purchase list is delivered to
		// OwnedPurchasesListener, which is given the prepared runnable.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new OwnedPurchasesListener(12, this, consumePurchaseRunnable));
	}

	public final void onConsumePurchasesFailed(final boolean showErrorMessage)
	{
        logDebug("onConsumePurchasesFailed (showErrorMessage=" + (showErrorMessage ? "true" : "false") + ")");
        sendEvent(new ConsumeFailedEvent(showErrorMessage));
	}

	/**
	 * Handles a list of existing purchases: each one in PURCHASED state that is not yet
	 * acknowledged goes to verifyPurchase, while pending and acknowledged ones are only logged.
	 * Synchronized on the helper, so concurrent calls of this method run one after another.
	 */
	public final synchronized void onResumePendingPurchaseResult(BillingResult billingResult, List<Purchase> purchasesList)
	{
		int responseCode = billingResult.getResponseCode();
		logDebug("onResumePendingPurchaseResult  -  responseCode=" + responseCode);

		if (responseCode == BillingClient.BillingResponseCode.OK && purchasesList != null)
		{
			logDebug("onResumePendingPurchaseResult  -  purchases ok");

			for (Purchase purchase : purchasesList)
			{
				int state = purchase.getPurchaseState();
				// Only the first SKU of each purchase is used.
				String sku = purchase.getSkus().get(0);

				String stateString = "UNKNOWN";
				if (state == Purchase.PurchaseState.PENDING)
				{
					stateString = "PENDING";
				}
				else if (state == Purchase.PurchaseState.PURCHASED)
				{
					stateString = "PURCHASED";
				}

				logDebug("onResumePendingPurchaseResult  -  sku=" + sku + " state=" + stateString + " isAcknowledged=" + purchase.isAcknowledged());

				if (stateString == "PURCHASED" && !purchase.isAcknowledged())
				{
					logDebug("onResumePendingPurchaseResult  -  sku=" + sku + " purchased but not acknowledged, calling verifyPurchase");
					verifyPurchase(purchase);
				}
			}
		}
		// Handle any other error codes.
		else
		{
			// USER_CANCELED sends the same status event as the cancel paths in onPurchasesUpdated
			// and buyProduct; every other failure is only logged.
			if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
			{
				log("onResumePendingPurchaseResult  -  purchase canceled, nativeOnBuyProductCancelled() will be called", Console.Level.WARNING);
                logDebug("onPurchaseCanceled");
                sendEvent(new BillingStatusEvent(6));
			}
			else
			{
				log("onResumePendingPurchaseResult  -  purchases failed (handled by buyProduct())"
						+ " (debug=" + billingResult.getDebugMessage() + ")", Console.Level.ERROR);
			}
		}
	}

	/**
	 * sku may be null, as in the automatic retry from BillingInterface. Unlike consumePurchase, a
	 * client that is not ready ends the retry with a log and no failure event.
	 */
	public final void retry(final String sku, final boolean userInitiatedCall)
	{
		logDebug("retry  -  " + sku);

        if (!isBillingReady())
        {
            log("retry  -  billingClient is not ready", Console.Level.ERROR);
            return;
        }

		PurchaseRetryRunnable retryPurchaseRunnable = new PurchaseRetryRunnable(this, userInitiatedCall, sku);

		// As in consumePurchase, the owned in-app purchases are queried and the result goes, with
		// the retry runnable, to OwnedPurchasesListener.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new OwnedPurchasesListener(12, this, retryPurchaseRunnable));
	}

    @Override
	public final void onBillingServiceDisconnected()
	{
        logDebug("[#BillingHelper] onBillingServiceDisconnected");
        // Reconnects at once after a disconnect, reusing the same client and this helper as the
        // state listener.
        if (billingClient != null)
        {
            billingClient.startConnection(this); // Will call onBillingSetupFinished(BillingResult billingResult) again
        }
	}

    // Will be invoked after startConnection()
    @Override
    public final void onBillingSetupFinished(BillingResult billingResult)
    {
        // The setup result is handed to the UI thread instead of being handled on the billing
        // callback thread; with no activity it is dropped.
        BillingCallbackRunnable billingCallbackRunnable = new BillingCallbackRunnable(15, this, billingResult, false);

        Activity activity = this.activity;
        if (activity != null)
        {
            activity.runOnUiThread(billingCallbackRunnable);
        }
    }

    // Will be invoked after queryPurchaseHistoryAsync()
    @Override
    public final void onPurchaseHistoryResponse( BillingResult billingResult, List records )
    {
        // Called once per history query; during a restore there may be one response for INAPP and
        // one for SUBS, and both add to the same restored lists.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            if (records != null)
            {
                logDebug("onPurchaseHistoryResponse list.length=" + records.size());

                for (int i = 0; i < records.size(); i++)
                {
                    if (records.get(i) == null)
                    {
                        continue;
                    }
                    String productId = ((PurchaseHistoryRecord) records.get(i)).getSkus().get(0);

                    logDebug("onPurchaseHistoryResponse sku=" + productId);

                    // String.matches needs the whole id to match, so this works as a prefix test:
                    // pet_cat or ad_free_week match, mypet does not.
                    if (productId != null && productId.matches("(pet|subscription|ad_free).*"))
                    {
                        logDebug("onPurchaseHistoryResponse  -  Found product to restore sku=" + productId);

                        String jsonString = ((PurchaseHistoryRecord) records.get(i)).getOriginalJson();

                        try
                        {
                            // The history JSON is rewritten with the app package name and
                            // purchaseState 0 before being kept. A record whose JSON does not
                            // parse is added to neither list, and its continue also skips the
                            // ownedSubscriptions step below.
                            JSONObject recordJson = new JSONObject(jsonString);
                            recordJson.put("packageName", activity.getPackageName());
                            recordJson.put("purchaseState", 0);

                            String jsonStringFixed = recordJson.toString();

                            restoredSkus.add(productId);
                            restoredPurchaseJsons.add(jsonStringFixed);

                            logDebug(recordJson.toString());
                        }
                        catch (JSONException ignored)
                        {
                            continue;
                        }
                    }
                    // Subscription and ad_free ids are recorded for the trial check whether or not
                    // a restore is running; pet ids are not.
                    if (productId != null && productId.matches("(subscription|ad_free).*"))
                    {
                        ownedSubscriptions.add(productId);
                    }
                }
            }
            // Worked example: with SUBS supported the counter starts at 2; the first response
            // brings it to 1 and sends nothing, and the second brings it to 0 and sends the
            // combined result of both queries.
            if (restoring)
            {
                pendingRestoreQueries--;
                if (pendingRestoreQueries <= 0)
                {
                    if (restoredSkus.size() > 0)
                    {
                        // Parallel arrays, so ids[i] belongs to jsonStrings[i].
                        String[] ids = (String[]) restoredSkus.toArray(new String[restoredSkus.size()]);
                        String[] jsonStrings = (String[]) restoredPurchaseJsons.toArray(new String[restoredPurchaseJsons.size()]);

                        logDebug("onRestoreSuccessful");
                        BillingCallbackRunnable billingCallbackRunnable = new BillingCallbackRunnable(14,
                            ids, jsonStrings);
                        sendEvent(billingCallbackRunnable);
                    }
                    else
                    {
                        sendEvent(new BillingStatusEvent(8));
                    }
                }
            }
        }
        else
        {
            log("onPurchaseHistoryResponse failed to get record list", Console.Level.ERROR);
            // A failed query reports the restore as failed at once.
            if (restoring)
            {
                logDebug("onRestoreFailed");
                sendEvent(new BillingStatusEvent(4));
            }
        }
    }

    // Will be invoked after buyProduct() - launchBillingFlow(activity, flowParams), but also may call out of a user's request
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchasesList)
    {
        int responseCode = billingResult.getResponseCode();
        logDebug("onPurchasesUpdated  -  responseCode=" + responseCode);

        // Every purchase in a successful update is passed to verifyPurchase, which forwards only
        // completed ones.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchasesList != null)
        {
            logDebug("onPurchasesUpdated  -  purchases ok, verifying() each purchase in purchases list (length=" + purchasesList.size() + ")");

            for (int i = 0; i < purchasesList.size(); i++)
            {
                Purchase purchase = (Purchase) purchasesList.get(i);
                verifyPurchase(purchase);
            }
        }
        else
        {
            // Only USER_CANCELED, ERROR and ITEM_ALREADY_OWNED lead to events or callbacks here;
            // other codes are just logged.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                log("onPurchasesUpdated  -  purchase canceled, nativeOnBuyProductCancelled() will be called", Console.Level.WARNING);
                logDebug("onPurchaseCanceled");
                sendEvent(new BillingStatusEvent(6));
            }
            else if (responseCode == BillingClient.BillingResponseCode.ERROR)
            {
                log("onPurchasesUpdated  -  purchase error, nativeOnBuyProductError() will be called", Console.Level.WARNING);
                logDebug("onBuyProductError");
                sendEvent(new BillingStatusEvent(7));
            }
            else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                log("onPurchasesUpdated  -  product already owned", Console.Level.WARNING);

                // An already owned subscription product is passed on as a retry
                if (pendingProductId != null
                    && pendingProductId.length() > 12
                    && pendingProductId.substring(0, 12).equals("subscription"))
                {
                    sendEvent(new UserInitiatedRetryRunnable(pendingProductId, 20));
                    // This native callback is called directly, not through an event.
                    BillingInterface.nativeOnUserInitiatedRetrySuccessful();
                }
            }
            else
            {
                log("onPurchasesUpdated  -  purchases failed (handled by buyProduct())"
                    + " (debug=" + billingResult.getDebugMessage() + ")", Console.Level.ERROR);
            }
        }
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) 
    {
        logDebug("onSkuDetailsResponse");

        if (billingResult == null)
        {
            logDebug("onSkuDetailsResponse  -  billingResult=null");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // Every listed error code and any unlisted code leave skuDetailsMap unchanged; only OK
        // with a non-null list sends product events and stores details.
        switch (responseCode)
        {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: // Requested feature is not supported by Play Store on the current device.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.USER_CANCELED: // The user cancelled the request.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: // The service is unavailable.
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: // The requested feature is not available on Google Play for this device or client.
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: // The requested product is not available on Google Play for this account.
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: // Invalid arguments provided to the API.
            case BillingClient.BillingResponseCode.ERROR: // Fatal error during the API action.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: // Failure to purchase since item is already owned.
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: // Failure to consume since item is not owned.
                log("onSkuDetailsResponse  -  Failed to populate skuDetails."
                        + " (responseCode=" + responseCode
                        + " debug:" + debugMessage + ")", Console.Level.ERROR);
                break;
            case BillingClient.BillingResponseCode.OK:
                if (skuDetailsList == null)
                {
                    log("onSkuDetailsResponse  -  BillingClient.BillingResponseCode.OK BUT skuDetailsList is null", Console.Level.WARNING);
                }
                else
                {
                    logDebug("onSkuDetailsResponse  -  BillingClient.BillingResponseCode.OK (skuDetailsList size=" + skuDetailsList.size() + ")");
                    for (int i = 0; i < skuDetailsList.size(); i++)
                    {
                        SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(i);

                        // Micros are divided as a double: 1990000 micros gives 1.99, where integer
                        // division would give 1.
                        double price = (double) skuDetails.getPriceAmountMicros() / 1000000;
                        String productID = skuDetails.getSku();
                        String productTitle = skuDetails.getTitle();
                        String currencyCode = skuDetails.getPriceCurrencyCode();
                        String priceString = OsUtilsHelper.getFormattedPrice(price, currencyCode);

                        StringBuilder sb = new StringBuilder();
                        sb.append("onSkuDetailsResponse  -  i=");
                        sb.append(i);
                        sb.append(" price=");
                        sb.append(price);
                        sb.append(" priceString=");
                        sb.append(priceString);
                        sb.append(" sku=");
                        sb.append(productID);
                        sb.append(" title=");
                        sb.append(skuDetails.getTitle());
                        sb.append(")");

                        logDebug(sb.toString());

                        getInstance().sendEvent(new ProductInfoEvent(productID, productTitle, priceString, price, currencyCode));

                        // Later SkuDetails for the same id replace earlier ones.
                        skuDetailsMap.put(productID, skuDetails);
                    }
                } // end of else (skuDetailsList is not null)
                break;
            default:
                break;
        }
    }

    /**
     * Only a PURCHASED purchase is forwarded, as a VerifyPurchaseRunnable event carrying the first
     * SKU, original JSON, signature, order id and developer payload; pending and unknown states
     * are only logged.
     */
    public final void verifyPurchase(final Purchase purchase)
    {
        String state = "UNKNOWN";
        int stateID = purchase.getPurchaseState();
        if (stateID == Purchase.PurchaseState.PENDING)
        {
            state = "PENDING";
        }
        else if (stateID == Purchase.PurchaseState.PURCHASED)
        {
            state = "PURCHASED";
        }

        StringBuilder logMessage = new StringBuilder();
        logMessage.append("verifyPurchase  -  sku=");
        logMessage.append(purchase.getSkus().get(0));
        logMessage.append(" state=");
        logMessage.append(state);
        logMessage.append(" isAcknowledged=");
        logMessage.append(purchase.isAcknowledged());
        logDebug(logMessage.toString());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            String purchaseData = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            String productID = purchase.getSkus().get(0);
            String transactionID = purchase.getOrderId(); // Order ID is also Transaction ID
            String developerPayload = purchase.getDeveloperPayload();

            sendEvent(new VerifyPurchaseRunnable(this,
                    productID, purchaseData, signature, transactionID, developerPayload));
        }
    }
}
