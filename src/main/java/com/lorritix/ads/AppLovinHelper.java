/*
 * Keeps the single AppLovin interstitial shared by the ad runnables and acts as its listener.
 * Load, display and hide events are logged; only hiding the ad is passed on, as an event on the
 * native side.
 */
package com.lorritix.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.utils.Console;

/**
 * Holds the AppLovin interstitial and listens to it: closing the ad is reported to the native
 * side.
 */
public class AppLovinHelper extends BaseHelper implements MaxAdListener
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AppLovinHelper instance;

    /**
     * Created and loaded by InterstitialRequestRunnable, shown by InterstitialShowCallable; null
     * until the first request.
     */
    public MaxInterstitialAd interstitialAd;

    public static AppLovinHelper getInstance()
    {
        if (instance == null)
        {
            instance = new AppLovinHelper();
        }
        return instance;
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        Console.trace("AppLovinHelper", "onAdLoaded " + ad.getAdUnitId(), Console.Level.DEBUG);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // A failed load is only logged; nothing here asks for another load.
        Console.trace("AppLovinHelper", "onAdLoadFailed " + adUnitId + ": " + error.getMessage(), Console.Level.ERROR);
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        Console.trace("AppLovinHelper", "onAdDisplayed " + ad.getAdUnitId(), Console.Level.DEBUG);
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        Console.trace("AppLovinHelper", "onAdHidden " + ad.getAdUnitId(), Console.Level.DEBUG);
        sendEvent(InterstitialAdsNativeInterface::nativeOnInterstitialAdClosed);
    }
}
