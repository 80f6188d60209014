/*
 * Connects the Vungle SDK to the game's ad layer for rewarded videos and interstitials. initialize
 * resolves three fixed video tags and three fixed interstitial tags to placement IDs. It keeps
 * those IDs in two sets that later classify SDK callbacks, then starts the SDK. loadAd and playAd
 * proceed only after sdkReady is set and the SDK reports initialized; loads requested before then
 * are held in pendingPlacements and replayed after a successful init. Load results are posted to
 * the GL thread as availability flags, and play callbacks report video completion, rewards and
 * interstitial closes.
 */
package com.lorritix.ads;

import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.utils.Console;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import app.ads.base.AdHelperBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VungleAdHelper extends AdHelperBase {
    public static VungleAdHelper instance = null;
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Creates the helper on the first call and keeps returning it, so every call shares its
     * placement sets and pending list.
     */
    public static VungleAdHelper getInstance() {
        if (instance == null) {
            instance = new VungleAdHelper();
        }
        return instance;
    }

    /**
     * Filled in initialize and only read afterwards; the SDK callbacks use these sets to tell
     * whether a placement is a video or an interstitial. Because they are sets, a placement ID
     * returned for two tags is stored once.
     */
    public Set<String> videoPlacementIds = new HashSet<String>();
    public Set<String> interstitialPlacementIds = new HashSet<String>();
    /**
     * Null until a load is requested while the helper or SDK is not usable; it keeps IDs in
     * request order, duplicates included, so a placement requested twice before init is loaded
     * twice.
     */
    public ArrayList<String> pendingPlacements = null;

    @Override
    public void initialize() {
        // getAndSet turns a second call into a no-op while an init is pending or has succeeded.
        if (initialized.getAndSet(true) == false) {
            Console.trace("VungleAdHelper", "initialize", Console.Level.DEBUG);
            ArrayList<String> appIds = new ArrayList<String>();
            appIds.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("vungle_tag_1"));
            appIds.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("vungle_tag_2"));
            appIds.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("vungle_tag_3"));
            // The IDs are recorded before the SDK is started, so they are already known when any
            // load or play callback arrives.
            videoPlacementIds.addAll(appIds);
            ArrayList<String> interstitialAppIds = new ArrayList<String>();
            interstitialAppIds.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("vungle_1"));
            interstitialAppIds.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("vungle_2"));
            interstitialAppIds.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("vungle_3"));
            interstitialPlacementIds.addAll(interstitialAppIds);
            appIds.addAll(interstitialAppIds);
            String[] placementsArray = appIds.toArray(new String[appIds.size()]);

            // this.activity must already be set when initialize runs, because its application
            // context is read here.
            Vungle.init("YOUR_VUNGLE_APP_ID", this.activity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    Console.trace("VungleAdHelper", "SDK initialized successfully", Console.Level.DEBUG);
                    // The user is never asked for consent, so none is recorded as given. It is
                    // applied before sdkReady is set, so no load or play passes its readiness
                    // check before consent is recorded.
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0");
                    Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
                    sdkReady.set(true);
                    // Load all placements that were requested but cannot be loaded before initialization
                    if (pendingPlacements != null && !pendingPlacements.isEmpty()) {
                        // The list is copied and the field cleared before the loop because loadAd
                        // appends to pendingPlacements when it still cannot load; any re-queued
                        // IDs go to a fresh list instead of the one being iterated.
                        ArrayList<String> pendingPlacementsCopy = new ArrayList<>(pendingPlacements);
                        pendingPlacements = null;
                        for (String placementId : pendingPlacementsCopy)
                        {
                            loadAd(placementId);
                        }
                    }
                }

                @Override
                public void onError(VungleException throwable) {
                    // initialized is cleared, so a later initialize() tries again. Until then
                    // sdkReady stays false and loads keep going to pendingPlacements, which a
                    // later success replays.
                    String message = throwable.getLocalizedMessage();
                    Console.trace("VungleAdHelper", "SDK initialization failed: " + message, Console.Level.DEBUG);
                    initialized.set(false);
                }
                @Override
                public void onAutoCacheAdAvailable(String s) {}
            });
        }
    }

    @Override
    public void loadInterstitial(final String tag) {
        // Both load entry points only translate a tag to its placement ID; loadAd decides whether
        // to load now or to queue the ID.
        String placementId = InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag);
        loadAd(placementId);
    }

    @Override
    public void loadVideoAd(final String tag) {
        String placementId = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
        loadAd(placementId);
    }

    @Override
    public boolean playVideoAd(final String tag) {
        Console.trace("VungleAdHelper", "playVideoAd", Console.Level.DEBUG);
        String placementId = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
        // Returns whether playback started, not whether it finished; completion arrives later
        // through the play callbacks.
        return playAd(placementId);
    }

    @Override
    public boolean showInterstitial(final String tag) {
        Console.trace("VungleAdHelper", "showInterstitial", Console.Level.DEBUG);
        String placementId = InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag);
        return playAd(placementId);
    }

    public final boolean playAd(final String placementId)
    {
        // All four conditions must hold; for example, a placement that has not finished loading
        // makes canPlayAd false, so nothing plays and false is returned.
        if (this.activity != null && sdkReady.get() && Vungle.isInitialized() && Vungle.canPlayAd(placementId)) {
            AdConfig adConfig = new AdConfig();
            // Every ad is played muted.
            adConfig.setMuted(true);
            Vungle.playAd(placementId, adConfig, new PlayAdCallback() {
                @Override
                public void onAdEnd(String placementId) {
                    // This single-argument onAdEnd is the one that reports the end. A video
                    // placement reports finished, and an interstitial placement reports closed
                    // under its tag. An ID in neither set, or with no tag, does nothing.
                    if (videoPlacementIds.contains(placementId))
                    {
                        onVideoAdFinished();
                    }
                    else if (interstitialPlacementIds.contains(placementId))
                    {
                        final String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "vungle");
                        if (!tag.isEmpty())
                            onInterstitialClosed(tag);
                    }
                }

                @Override
                public void onAdStart(String placementId) {

                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {

                }

                @Override
                public void onAdClick(String placementId) {

                }

                @Override
                public void onAdRewarded(String placementId) {
                    // Only video placements set the reward; a reward notice for an interstitial is
                    // ignored.
                    if (videoPlacementIds.contains(placementId))
                    {
                        rewardEarned.set(true);
                    }
                }

                @Override
                public void onAdLeftApplication(String placementId) {

                }

                @Override
                public void onError(String placementId, VungleException throwable) {
                    // A play error ends the ad as onAdEnd does, so a video reports finished and
                    // an interstitial closed, and the caller is not left waiting.
                    onAdEnd(placementId);
                }
            });
            return true;
        }
        return false;
    }

    public final void loadAd(final String placementId)
    {
        // Unlike playAd, there is no canPlayAd check; a load is attempted whenever the helper and
        // SDK are usable, and otherwise the ID is queued for replay.
        if (this.activity != null && sdkReady.get() && Vungle.isInitialized()) {
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    // The callback's own placementId is used for the lookup. The flag update is
                    // posted to the GL render thread, and if activity is null by then, the result
                    // is dropped and the tag's flag is left as it was.
                    Runnable onLoaded = new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlacementIds.contains(placementId))
                            {
                                final String tag = AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, "vungle");
                                setVideoAdAvailable(tag, true);
                            }
                            else if (interstitialPlacementIds.contains(placementId))
                            {
                                final String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "vungle");
                                setInterstitialAvailable(tag, true);
                            }
                        }
                    };
                    Cocos2dxActivity currentActivity = activity;
                    if (currentActivity != null) {
                        currentActivity.mGLSurfaceView.queueEvent(onLoaded);
                    }
                }

                @Override
                public void onError(String placementId, VungleException throwable) {
                    // A failed load marks the same tag unavailable, using the same
                    // video-then-interstitial lookup as a successful load.
                    Runnable onFailed = new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlacementIds.contains(placementId))
                            {
                                final String tag = AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, "vungle");
                                setVideoAdAvailable(tag, false);
                            }
                            else if (interstitialPlacementIds.contains(placementId))
                            {
                                final String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "vungle");
                                setInterstitialAvailable(tag, false);
                            }
                        }
                    };
                    Cocos2dxActivity currentActivity = activity;
                    if (currentActivity != null) {
                        currentActivity.mGLSurfaceView.queueEvent(onFailed);
                    }
                }
            });
        }
        else
        {
            // The list is created on first use, which is why onSuccess checks it for null before
            // replaying.
            if (pendingPlacements == null)
                pendingPlacements = new ArrayList<>();
            pendingPlacements.add(placementId);
        }
    }
}
