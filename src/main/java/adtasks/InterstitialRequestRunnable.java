package adtasks;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorritix.ads.AppLovinHelper;

/**
 * 4: creates the helper's interstitial for its activity when it has none, listens to it and loads
 * it. Runs on the UI thread.
 */
public class InterstitialRequestRunnable implements Runnable
{
    public final AppLovinHelper helper;
    public final int code;

    public InterstitialRequestRunnable(AppLovinHelper helper, int code)
    {
        this.helper = helper;
        this.code = code;
    }

    @Override
    public void run()
    {
        if (code == 4)
        {
            if (helper.interstitialAd == null)
            {
                helper.interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", helper.activity);
                helper.interstitialAd.setListener(helper);
            }
            helper.interstitialAd.loadAd();
        }
    }
}
