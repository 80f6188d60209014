package com.lorritix;

import com.lorritix.ads.AppLovinHelper;
import com.lorritix.billing.BillingHelper;
import com.lorritix.iab.IABHelper;
import com.lorritix.supertracker.SupertrackerSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import adsdk.runtime.ads.session.holder.AdSessionHolder;
import standin.natives.NativeCalls;
import standin.playstore.PlayStore;
import standin.start.Host;

/** Starts the game as the launcher does, on a clean store; the singletons are made anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected ActivityController<AppActivity> app;

    @Before
    public void startApp() throws Exception
    {
        BillingHelper.instance = null;
        IABHelper.instance = null;
        AppLovinHelper.instance = null;
        SupertrackerSDK._networkReceiver = null;
        SupertrackerSDK._activityCalbackHandler = null;
        SupertrackerSDK._advIDFetcher = null;
        PlayStore.owned.clear();
        PlayStore.sheet = null;
        AdSessionHolder.setSession(null);
        app = Host.start();
        NativeCalls.calls.clear();
    }

    /** The native calls since the last look, once all has settled. */
    protected static List<String> calls() throws Exception
    {
        Host.settle();
        List<String> calls = new ArrayList<>(NativeCalls.calls);
        NativeCalls.calls.clear();
        return calls;
    }

    /** The user has paid for productId: only tests add an owned purchase to the store. */
    protected static JSONObject own(String productId) throws Exception
    {
        JSONObject purchase = new JSONObject()
                .put("productId", productId)
                .put("purchaseToken", "token-" + productId)
                .put("orderId", "order-" + productId)
                .put("developerPayload", "payload")
                .put("purchaseState", 0);
        PlayStore.owned.add(purchase);
        return purchase;
    }
}
