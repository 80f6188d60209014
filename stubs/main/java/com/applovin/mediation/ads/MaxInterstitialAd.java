// Stand-in for AppLovin MAX (ad service): an interstitial that loads a house ad (there is no ad
// network here) and, once shown, is closed by the user. Listener calls arrive on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd
{
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity)
    {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        main.post(() ->
        {
            loadedAd = () -> adUnitId;
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady()
    {
        return loadedAd != null;
    }

    public void showAd()
    {
        MaxAd shown = loadedAd;
        loadedAd = null;
        listener.onAdDisplayed(shown);
        main.post(() -> listener.onAdHidden(shown));
    }
}
