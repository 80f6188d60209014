// Stand-in for AppLovin MAX (ad service): why an ad failed.
package com.applovin.mediation;

public interface MaxError
{
    String getMessage();
}
