// Stand-in for AppLovin MAX (ad service): the listener of a full-screen ad.
package com.applovin.mediation;

public interface MaxAdListener
{
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
