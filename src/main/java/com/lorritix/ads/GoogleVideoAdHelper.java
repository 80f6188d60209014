/*
 * Wraps the single Google Mobile Ads rewarded video object. init fetches it once an activity
 * exists and registers the singleton helper as its listener; requestVideo loads it for a tag's
 * placement and playVideo shows it. One ad object serves all tags, so only one load can be in
 * flight, and currentTag records which tag it belongs to. Load results reach native code on the GL
 * thread as availability for that tag, a reward sets the shared rewarded flag, and a close goes to
 * the base class.
 */
package com.lorritix.ads;

import static com.lorritix.utils.Console.trace;
import static com.lorritix.utils.Console.Level.DEBUG;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import ads.helper.base.AdHelperBase;

public class GoogleVideoAdHelper
        extends AdHelperBase
        implements RewardedVideoAdListener {
    public static GoogleVideoAdHelper instance = null;

    public RewardedVideoAd rewardedVideoAd = null;
    /**
     * True from a started load until either load callback; while true, further requests are
     * dropped.
     */
    public boolean loading = false;
    /**
     * Null until the first load starts; playVideo and the load callbacks use it to tell which tag
     * the single ad belongs to.
     */
    public String currentTag = null;

    public static GoogleVideoAdHelper getInstance() {
        if (instance == null) {
            instance = new GoogleVideoAdHelper();
        }
        return instance;
    }

    @Override
    public void init() {
        // There is no ready check here, so each call with an activity fetches the ad instance and
        // registers the listener again.
        if (activity != null) {
            trace("GoogleVideoAdHelper", "init", DEBUG);
            GoogleAdsHelper.initAds();
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideoAd.setRewardedVideoAdListener(getInstance());
            ready.set(true);
        }
    }

    @Override
    public boolean playVideo(String tag) {
        trace("GoogleVideoAdHelper", "playVideoAd", DEBUG);
        boolean played = false;
        // Only the tag of the last started load can play; before any load, or for any other tag,
        // this returns false even when an ad is loaded.
        if (tag.equals(currentTag)) {
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                played = true;
            }
        }
        return played;
    }

    @Override
    public void requestVideo(String tag) {
        if (activity != null && ready.get()) {
            trace("GoogleVideoAdHelper", "requestVideoAd", DEBUG);
            String id = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
            // For example, a request for tag B while A's ad is loaded is dropped and leaves
            // currentTag at A, so playVideo("B") returns false.
            if (!loading && !rewardedVideoAd.isLoaded() && id != null) {
                loading = true;
                currentTag = tag;
                Bundle extrasDefault = new Bundle();
                extrasDefault.putBoolean("_noRefresh", true);
                PublisherAdRequest adRequestDefault = new PublisherAdRequest.Builder()
                        .addTestDevice("B7397D98B6148689AD4B0FF116222D93")
                        .addNetworkExtrasBundle(AdMobAdapter.class, extrasDefault)
                        .build();
                rewardedVideoAd.loadAd(id, adRequestDefault);
            }
        }
    }

    // RewardedVideoAdListener
    @Override
    public void onRewarded(RewardItem reward) {
        // Only the flag is recorded; the reward item's type and amount are not read.
        rewarded.set(true);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        trace("GoogleVideoAdHelper", "onRewardedVideoAdClosed", DEBUG);
        onVideoClosed();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        loading = false;
        trace("GoogleVideoAdHelper", "onRewardedVideoAdFailedToLoad", DEBUG);
        // The failed tag is taken now, so a load started before the queued task runs does not
        // change which tag is marked unavailable.
        final String failedTag = currentTag;
        if (!failedTag.isEmpty()) {
            Runnable r = new Runnable() {
                public void run() {
                    AdNativeInterface.nativeSetVideoAdAvailabe(failedTag, false);
                }
            };
            if (activity != null) {
                activity.mGLSurfaceView.queueEvent(r);
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        trace("GoogleVideoAdHelper", "onRewardedVideoAdLeftApplication", DEBUG);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        loading = false;
        if (!currentTag.isEmpty()) {
            Runnable r = new Runnable() {
                public void run() {
                    // This reads the currentTag field when the runnable runs on the GL thread, not
                    // the value it had when the event was queued.
                    AdNativeInterface.nativeSetVideoAdAvailabe(currentTag, true);
                }
            };
            if (activity != null) {
                activity.mGLSurfaceView.queueEvent(r);
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        trace("GoogleVideoAdHelper", "onRewardedVideoAdOpened", DEBUG);
    }

    @Override
    public void onRewardedVideoStarted() {
        trace("GoogleVideoAdHelper", "onRewardedVideoStarted", DEBUG);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
