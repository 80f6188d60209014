/*
 * Initializes the Audience Network SDK at most once per process, registering two test devices
 * before the first initialization.
 */
package com.lorritix.ads;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookAdsHelper {
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initAds(Context appContext) {
        // getAndSet lets only the first caller, on any thread, run this block.
        if (!initialized.getAndSet(true)) {
            // Register test devices
            AdSettings.addTestDevice("487cca8f0402f06b692772b883f277aa");
            AdSettings.addTestDevice("b094ccc6-b891-4280-bb29-861932191ef5");

            // Skips initialization when the SDK already reports it is initialized.
            if (!AudienceNetworkAds.isInitialized(appContext)) {
                AudienceNetworkAds.initialize(appContext);
            }
        }
    }
}
