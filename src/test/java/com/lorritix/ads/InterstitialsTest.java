/*
 * Checks interstitial ads through the static native interface. Before a request nothing is
 * available or shown; after a request settles one ad is available; showing it reports its close
 * once and uses it up.
 */
package com.lorritix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorritix.AppTest;
import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;

import org.junit.Test;

import java.util.Collections;

import standin.start.Host;

public class InterstitialsTest extends AppTest
{
    @Test
    public void loadedInterstitialShowsAndReportsItsClose() throws Exception
    {
        assertFalse(InterstitialAdsNativeInterface.areInterstitialAdsAvailable());
        assertFalse(InterstitialAdsNativeInterface.showInterstitial());
        InterstitialAdsNativeInterface.requestInterstitial();
        // Loading completes only after pending work has settled.
        Host.settle();
        assertTrue(InterstitialAdsNativeInterface.areInterstitialAdsAvailable());
        assertTrue(InterstitialAdsNativeInterface.showInterstitial());
        // Showing the ad also closes it, and calls() collects the close callback.
        assertEquals(Collections.singletonList("nativeOnInterstitialAdClosed()"), calls());
        assertFalse(InterstitialAdsNativeInterface.areInterstitialAdsAvailable());
    }

    @Test
    public void nothingIsShownWithoutAnActivity() throws Exception
    {
        // Clearing the helper after start means a later request makes nothing available and
        // produces no native call.
        AppLovinHelper.instance = null;
        InterstitialAdsNativeInterface.requestInterstitial();
        Host.settle();
        assertFalse(InterstitialAdsNativeInterface.areInterstitialAdsAvailable());
        assertFalse(InterstitialAdsNativeInterface.showInterstitial());
        assertEquals(Collections.emptyList(), calls());
    }
}
