/*
 * Loads and shows Audience Network rewarded videos, with one ad per placement id kept in a map of
 * holders and this helper as the listener for all of them. requestVideo creates or replaces a
 * placement's ad and starts a load. The load callbacks clear the loading flag or drop the holder,
 * and push availability to native code on the GL thread. playVideo records the placement it shows,
 * because the close callback gets no ad and needs that to find the holder to destroy.
 */
package com.lorritix.ads;

import static com.lorritix.utils.Console.trace;
import static com.lorritix.utils.Console.Level.DEBUG;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import ads.helper.base.AdHelperBase;

import java.util.HashMap;
import java.util.Map;

public class FacebookVideoAdHelper
        extends AdHelperBase
        implements RewardedVideoAdListener {
    public static FacebookVideoAdHelper instance = null;

    public class AdHolder {
        public RewardedVideoAd rewardedVideoAd;
        public boolean loading;

        public AdHolder() {
            rewardedVideoAd = null;
            loading = false;
        }
    }

    /**
     * An entry lives from the first request for a placement until an error or a close removes it.
     */
    public Map<String, AdHolder> videoAdsByPlacement = new HashMap<String, AdHolder>();
    /**
     * Holds one placement, so only the most recently shown ad is cleaned up when a close arrives.
     */
    public String activePlacementId = null;

    @Override
    public void init() {
        // Without an activity, ready stays false so a later call can retry.
        if (ready.get()) {
            return;
        }
        if (activity != null) {
            trace("FacebookVideoAdHelper", "init", DEBUG);
            FacebookAdsHelper.initAds(activity);
            ready.set(true);
        }
    }

    @Override
    public void requestVideo(String tag) {
        if (activity != null && ready.get()) {
            String placementId = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
            // A null id is passed to onError with a null ad, which returns at once, so the map is
            // not changed.
            if (placementId != null) {
                AdHolder adHolder = videoAdsByPlacement.get(placementId);
                if (adHolder != null) {
                    // Requests are skipped while loading or when the held ad is already loaded; a
                    // held ad that is not loaded is destroyed and replaced.
                    if (adHolder.loading) {
                        return;
                    }
                    else if (adHolder.rewardedVideoAd != null) {
                        if (adHolder.rewardedVideoAd.isAdLoaded()) {
                            return;
                        }
                        adHolder.rewardedVideoAd.destroy();
                    }
                }
                else {
                    adHolder = new AdHolder();
                    videoAdsByPlacement.put(placementId, adHolder);
                }

                adHolder.loading = true;

                adHolder.rewardedVideoAd = new RewardedVideoAd(activity, placementId);
                // Every placement's ad reports to this same listener, and the callbacks tell
                // placements apart by placement id.
                adHolder.rewardedVideoAd.loadAd(adHolder.rewardedVideoAd.buildLoadAdConfig().withAdListener(this).build());
            } else {
                String error = "Placement ID can not be NULL";
                onError(null, new AdError(1003, error));
            }
        }
    }

    @Override
    public boolean playVideo(String tag) {
        // Unlike requestVideo, this does not check ready or activity; it plays only an ad that
        // reports loaded, and a null or empty id returns false.
        String placementId = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
        if (placementId == null || placementId.isEmpty()) {
            return false;
        }

        AdHolder adHolder = videoAdsByPlacement.get(placementId);
        if (adHolder != null && adHolder.rewardedVideoAd != null && adHolder.rewardedVideoAd.isAdLoaded()) {
            activePlacementId = placementId;
            adHolder.rewardedVideoAd.show();
            return true;
        }
        return false;
    }

    // RewardedVideoAdListener
    @Override
    public void onAdLoaded(Ad ad) {
        ad.getPlacementId();

        // Results for a placement with no holder, such as one already removed after an error, are
        // ignored.
        AdHolder adHolder = videoAdsByPlacement.get(ad.getPlacementId());
        if (adHolder == null) {
            return;
        }

        adHolder.loading = false;

        // The availability update is queued on the GL surface view rather than called here, and is
        // dropped when there is no activity.
        final String tag = AdNativeInterface.nativeGetTagForVideoPlacementId(ad.getPlacementId(), "fb");
        // An empty tag skips the native update.
        if (!tag.isEmpty()) {
            Runnable r = new Runnable() {
                public void run() {
                    AdNativeInterface.nativeSetVideoAdAvailabe(tag, true);
                }
            };
            if (activity != null) {
                activity.mGLSurfaceView.queueEvent(r);
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adError.getErrorMessage();
        if (ad == null) {
            return;
        }
        AdHolder adHolder = videoAdsByPlacement.get(ad.getPlacementId());
        if (adHolder == null) {
            return;
        }
        // The failed ad is destroyed and its holder removed so the next request builds a new one;
        // the tag is then marked unavailable in the same queued way onAdLoaded marks it available.
        adHolder.rewardedVideoAd.destroy();
        videoAdsByPlacement.remove(ad.getPlacementId());

        final String tag = AdNativeInterface.nativeGetTagForVideoPlacementId(ad.getPlacementId(), "fb");
        if (!tag.isEmpty()) {
            Runnable r = new Runnable() {
                public void run() {
                    AdNativeInterface.nativeSetVideoAdAvailabe(tag, false);
                }
            };
            if (activity != null) {
                activity.mGLSurfaceView.queueEvent(r);
            }
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onRewardedVideoClosed() {
        AdHolder adHolder = videoAdsByPlacement.get(activePlacementId);
        if (adHolder == null) {
            return;
        }
        // The shown ad is destroyed and forgotten, so another requestVideo is needed before this
        // placement can play again.
        adHolder.rewardedVideoAd.destroy();
        videoAdsByPlacement.remove(activePlacementId);
        activePlacementId = null;
        onVideoClosed();
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Only sets the flag shared through the base class; nothing in this class clears it.
        rewarded.set(true);
    }
}
