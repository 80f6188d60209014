/*
 * Lets native code check, load and show an AppLovin MAX interstitial through the shared
 * AppLovinHelper. Load and show work runs on the activity's UI thread, and showing waits for the
 * UI-thread result and returns it.
 */
package com.lorritix.ads.interstitials;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorritix.ads.AppLovinHelper;
import com.lorritix.utils.Console;

import java.util.concurrent.FutureTask;

import adtasks.InterstitialRequestRunnable;
import adtasks.InterstitialShowCallable;

public class InterstitialAdsNativeInterface
{
    public static boolean areInterstitialAdsAvailable()
    {
        MaxInterstitialAd interstitialAd = AppLovinHelper.getInstance().interstitialAd;
        // Ready only when an ad object exists and has finished loading; a null ad gives false.
        return interstitialAd != null && interstitialAd.isReady();
    }

    public static native void nativeOnInterstitialAdClosed();

    public static void requestInterstitial()
    {
        final AppLovinHelper helper = AppLovinHelper.getInstance();
        InterstitialRequestRunnable requestRunnable = new InterstitialRequestRunnable(helper, 4);
        Activity activity = helper.activity;
        // Without an activity the request is dropped and nothing is reported.
        if (activity != null)
        {
            activity.runOnUiThread(requestRunnable);
        }
    }

    public static boolean showInterstitial()
    {
        final AppLovinHelper helper = AppLovinHelper.getInstance();

        boolean ret = false;
        if (helper.activity != null)
        {
            FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new InterstitialShowCallable(helper, 1));

            // The get calls below block this thread until the UI thread has run the callable, so
            // the result is the callable's Boolean.
            helper.activity.runOnUiThread(futureTask);

            try
            {
                Console.trace("BaseAdNetworkHelper", "dispatchShowInterstitial -> " + futureTask.get());
                ret = futureTask.get();
            }
            catch (Exception ignored)
            {
                // Any failure counts as not shown
            }
        }
        return ret;
    }
}
