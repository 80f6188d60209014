// Stand-in for the game's C++ side (host): records each call of InterstitialAdsNativeInterface's native methods.
package standin.natives;

import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InterstitialAdsNativeInterface.class)
public class ShadowInterstitialAdsNativeInterface
{
    @Implementation
    protected static void nativeOnInterstitialAdClosed()
    {
        NativeCalls.record("nativeOnInterstitialAdClosed");
    }
}
