/*
 * Shows the helper's loaded AppLovin interstitial on request and reports whether it did; false
 * covers a code other than 1, no ad yet, or an ad that is not ready.
 */
package adtasks;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorritix.ads.AppLovinHelper;

import java.util.concurrent.Callable;

/**
 * 1: shows the helper's interstitial when it is ready, and answers whether it did.
 */
public class InterstitialShowCallable implements Callable<Boolean>
{
    public final AppLovinHelper helper;
    public final int code;

    public InterstitialShowCallable(AppLovinHelper helper, int code)
    {
        this.helper = helper;
        this.code = code;
    }

    @Override
    public Boolean call()
    {
        // Read once, so the null check, isReady and showAd all act on the same ad object.
        MaxInterstitialAd interstitialAd = helper.interstitialAd;
        if (code == 1 && interstitialAd != null && interstitialAd.isReady())
        {
            interstitialAd.showAd();
            return true;
        }
        return false;
    }
}
