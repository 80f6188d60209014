/*
 * Connects the Unity Ads SDK to the game's ad layer. initialize starts the SDK once, with this
 * object as its listener, and polls every second until the SDK reports ready; it then records
 * consent and raises sdkReady. playVideoAd and showInterstitial map a game tag to a placement and
 * show it only if the SDK has that placement ready. The listener callbacks map a placement back to
 * a video or interstitial tag and pass availability and completion to the game on the GL thread.
 * rewardEarned tracks whether the last video ran to completion.
 */
package com.lorritix.ads;

import android.app.Activity;

import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.utils.Console;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import app.ads.base.AdHelperBase;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UnityAdHelper extends AdHelperBase implements IUnityAdsListener {
    public static UnityAdHelper instance = null;
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Creates the shared helper on the first call and returns that same object on every later
     * call; initialize also registers it as the SDK listener.
     */
    public static UnityAdHelper getInstance() {
        if (instance == null) {
            instance = new UnityAdHelper();
        }
        return instance;
    }

    @Override
    public void initialize() {
        // getAndSet lets only the first call through, because only that call sees false, so the
        // SDK is started and the poll timer is created once; nothing in this class clears the flag
        // again.
        if (initialized.getAndSet(true) == false) {
            Console.trace("UnityAdHelper", "initialize", Console.Level.DEBUG);
            UnityAds.initialize(this.activity, "YOUR_UNITY_GAME_ID", getInstance(), false);

            // The timer fires at once and then every 1000 ms; each tick before the SDK reports
            // initialized does nothing.
            Timer calcTimer = new Timer ();
            calcTimer.schedule (new TimerTask() {
                @Override
                public void run () {
                    // Poll until the SDK reports it is initialized, then apply consent on the UI thread
                    if (UnityAds.isInitialized()) {
                        Runnable onInitialized = new Runnable() {
                            @Override
                            public void run() {
                                // The user is never asked for consent, so none is recorded as
                                // given. It is committed before sdkReady is set, so no ad use is
                                // flagged ready ahead of it.
                                MetaData gdprMetaData = new MetaData(activity);
                                gdprMetaData.set("gdpr.consent", false);
                                gdprMetaData.commit();

                                Console.trace("UnityAdHelper", "initialization done", Console.Level.DEBUG);
                                sdkReady.set(true);
                            }
                        };
                        // activity is read once into a local, so the null check and the call use
                        // the same reference; when it is null the consent step is not queued and
                        // sdkReady is not set by this tick.
                        Activity currentActivity = activity;
                        if (currentActivity != null) {
                            currentActivity.runOnUiThread(onInitialized);
                        }

                        // Cancelling from inside the task stops further ticks, so the consent step
                        // is queued at most once.
                        calcTimer.cancel();
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public boolean playVideoAd(final String tag) {
        Console.trace("UnityAdHelper", "playVideoAd", Console.Level.DEBUG);
        // The tag is mapped to a Unity placement, and false is returned without showing anything
        // when the SDK has no ad ready for that placement.
        String placementId = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
        if (!UnityAds.isReady(placementId))
            return false;

        UnityAds.show(activity, placementId);
        return true;
    }

    @Override
    public boolean showInterstitial(final String tag) {
        Console.trace("UnityAdHelper", "showInterstitial", Console.Level.DEBUG);
        // Same readiness check as playVideoAd, but the tag is resolved through the interstitial
        // mapping.
        String placementId = InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag);
        if (!UnityAds.isReady(placementId))
            return false;

        UnityAds.show(activity, placementId);
        return true;
    }

    ///////////////////////////////////////
    //  IUnityAdsListener implementation //
    ///////////////////////////////////////
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError code, String message) {
        Console.trace("UnityAdHelper", "unityAdsDidError code: " + code + " - message: " + message, Console.Level.DEBUG);
        // An SDK error clears the reward, so a failed ad does not count as watched.
        rewardEarned.set(false);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        Console.trace("UnityAdHelper", "unityAdsDidFinish for placementId " + placementId + " - completed: "
                + (finishState == UnityAds.FinishState.COMPLETED ? "YES" : "NO"), Console.Level.DEBUG);
        // Only COMPLETED grants the reward; for example, a skipped finish state leaves
        // rewardEarned false.
        rewardEarned.set(finishState == UnityAds.FinishState.COMPLETED);
        // The placement is looked up as a video first; only an empty video tag falls through to
        // the interstitial lookup, and a placement that matches neither is ignored.
        final String videoTag = AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, "unity");
        if (!videoTag.isEmpty())
        {
            Runnable onVideoFinished = new Runnable() {
                @Override
                public void run() {
                    onVideoAdFinished();
                }
            };
            Cocos2dxActivity currentActivity = activity;
            if (currentActivity != null) {
                // queueEvent runs the callback on the GL render thread instead of the SDK's
                // calling thread.
                currentActivity.mGLSurfaceView.queueEvent(onVideoFinished);
            }
        }
        else
        {
            final String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "unity");
            if (!tag.isEmpty())
            {
                Runnable onInterstitialFinished = new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialClosed(tag);
                    }
                };
                Cocos2dxActivity currentActivity = activity;
                if (currentActivity != null) {
                    currentActivity.mGLSurfaceView.queueEvent(onInterstitialFinished);
                }
            }
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Console.trace("UnityAdHelper", "unityAdsReady for placementId " + placementId, Console.Level.DEBUG);
        // Uses the same video-then-interstitial lookup as onUnityAdsFinish and marks the matching
        // tag available on the GL thread.
        final String videoTag = AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, "unity");
        if (!videoTag.isEmpty())
        {
            Runnable onVideoReady = new Runnable() {
                @Override
                public void run() {
                    AdNativeInterface.nativeSetVideoAdAvailabe(videoTag, true);
                }
            };
            Cocos2dxActivity currentActivity = activity;
            if (currentActivity != null) {
                currentActivity.mGLSurfaceView.queueEvent(onVideoReady);
            }
        }
        else
        {
            final String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "unity");
            if (!tag.isEmpty())
            {
                Runnable onInterstitialReady = new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable(tag, true);
                    }
                };
                Cocos2dxActivity currentActivity = activity;
                if (currentActivity != null) {
                    currentActivity.mGLSurfaceView.queueEvent(onInterstitialReady);
                }
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Console.trace("UnityAdHelper", "unityAdsDidStart for placementId" + placementId, Console.Level.DEBUG);
        // Each new start clears the previous result, so rewardEarned reflects only the ad now
        // playing.
        rewardEarned.set(false);
    }
}
