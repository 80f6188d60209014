/*
 * Connects the Tapjoy SDK to the game's ad layer for video and interstitial placements. init
 * resolves three video and three interstitial placement ids from native tags and starts the SDK
 * connection with the singleton as listener. Requests that arrive before the connection succeeds
 * are queued in pendingRequests and replayed by onConnectSuccess. requestPlacement creates one
 * TJPlacement per id in the placements map and asks for content, and the SDK callbacks report load
 * results back by tag. failPlacement and onContentDismiss drop the map entry so the id can be
 * requested again, and showPlacement only shows content the SDK reports ready.
 */
package com.lorritix.ads;

import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.utils.Console;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import core.game.ads.AdNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TapjoyAdHelper extends AdNetworkHelper implements TJConnectListener, TJPlacementListener, TJEarnedCurrencyListener, TJGetCurrencyBalanceListener, TJVideoListener
{
    /**
     * Shared singleton created by getInstance; every listener registration passes it, so all SDK
     * callbacks for this helper land on this one object.
     */
    public static TapjoyAdHelper instance;

    /**
     * Request state per placement id. An entry lives from requestPlacement until a load failure or
     * a dismissal removes it, and while it exists it blocks a second request for the same id.
     */
    public Map<String, PlacementState> placements = new HashMap<String, PlacementState>();
    /**
     * Requests made before connection; null when nothing is queued, created on the first queued
     * request and reset to null once onConnectSuccess replays it.
     */
    public ArrayList<PendingRequest> pendingRequests = null;

    /**
     * Filled in init and read by the callbacks to route a placement id through the video or the
     * interstitial path; an id found in both sets takes the video path.
     */
    public Set<String> videoPlacementIds = new HashSet<String>();
    public Set<String> interstitialPlacementIds = new HashSet<String>();

    private class PlacementState
    {
        public TJPlacement placement = null;
        /**
         * Set as soon as content is requested and never cleared; the whole entry is removed
         * instead, so it is true for the entry's lifetime.
         */
        public boolean requested = false;
    }

    private class PendingRequest
    {
        public String placementId;
        public String tag;

        public PendingRequest(String pPlacementId, String pTag)
        {
            placementId = pPlacementId;
            tag = pTag;
        }
    }

    public static TapjoyAdHelper getInstance()
    {
        if (instance == null) {
            instance = new TapjoyAdHelper();
        }

        return instance;
    }

    @Override
    public void init()
    {
        // Once onConnectSuccess has set initialized, further calls do nothing; a repeated call
        // before that re-adds the same ids, which the sets deduplicate, and calls connect again.
        if (initialized.get()) {
            return;
        }

        Console.trace("TapjoyAdHelper", "init", Console.Level.DEBUG);

        // Only these three video tags are registered; a placement id outside both sets can still
        // be requested and shown, but its load and dismiss callbacks report nothing.
        ArrayList<String> videoPlacementIdArray = new ArrayList<String>();
        videoPlacementIdArray.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("tapjoy_tag_1"));
        videoPlacementIdArray.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("tapjoy_tag_2"));
        videoPlacementIdArray.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("tapjoy_tag_3"));

        videoPlacementIds.addAll(videoPlacementIdArray);

        ArrayList<String> interstitialPlacementIdArray = new ArrayList<String>();
        interstitialPlacementIdArray.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("tapjoy_1"));
        interstitialPlacementIdArray.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("tapjoy_2"));
        interstitialPlacementIdArray.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("tapjoy_3"));

        interstitialPlacementIds.addAll(interstitialPlacementIdArray);

        // The result arrives later in onConnectSuccess or onConnectFailure, and initialized stays
        // false until success, so requests keep being queued meanwhile.
        Tapjoy.connect(
                activity,
                "YOUR_TAPJOY_SDK_KEY",
                TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS,
                getInstance());
    }

    @Override
    public void requestInterstitial(String tag)
    {
        requestPlacement(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag), tag);
    }

    @Override
    public void requestVideoAd(String tag)
    {
        requestPlacement(AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag), tag);
    }

    /**
     * Returns false unless a placement requested earlier for this tag has content ready; it never
     * starts a request itself.
     */
    @Override
    public boolean showInterstitial(String tag)
    {
        return showPlacement(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag));
    }

    @Override
    public boolean showVideoAd(String tag)
    {
        return showPlacement(AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag));
    }

    /**
     * Removing the entry lets a later requestPlacement build a fresh TJPlacement; an id without an
     * entry is ignored, so a failure reported twice notifies the game only once.
     */
    public final void failPlacement(TJPlacement placement)
    {
        String placementId = placement.getName();

        PlacementState state = placements.get(placementId);
        if (state == null) {
            return;
        }

        placements.remove(placementId);

        if (videoPlacementIds.contains(placementId)) {
            onVideoAdLoaded(AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, "tapjoy"), false);
        } else if (interstitialPlacementIds.contains(placementId)) {
            onInterstitialLoaded(InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "tapjoy"), false);
        }
    }

    public final void requestPlacement(String placementId, String tag)
    {
        // Requests made before the SDK is connected are replayed in onConnectSuccess
        if (activity == null || !initialized.get()) {
            // Duplicates may be queued; each is replayed, and the state check below drops every
            // request after the first for the same id.
            if (pendingRequests == null) {
                pendingRequests  = new ArrayList<PendingRequest>();
            }

            pendingRequests.add(new PendingRequest(placementId, tag));
            return;
        }

        // Any existing entry already has requested set and a placement, so a live request or a
        // loaded ad is never replaced by a new one.
        PlacementState state = placements.get(placementId);
        if (state != null) {
            if (state.requested) {
                return;
            }

            if (state.placement != null) {
                return;
            }
        }
        else
        {
            state = new PlacementState();
            placements.put(placementId, state);
        }

        state.requested = true;

        Console.trace("TapjoyAdHelper", "requestAd", Console.Level.DEBUG);

        // The singleton becomes this placement's listener, so its request, ready and dismiss
        // callbacks for the id arrive in this class.
        state.placement = new TJPlacement(activity, placementId, getInstance());
        state.placement.requestContent();
    }

    /**
     * Returns true only when connected, the id has an entry and its TJPlacement reports content
     * ready; the entry stays until onContentDismiss removes it.
     */
    public final boolean showPlacement(String placementId)
    {
        if (!initialized.get()) {
            return false;
        }

        PlacementState state = placements.get(placementId);
        if (state == null) {
            return false;
        }

        TJPlacement placement = state.placement;
        if (placement == null || !placement.isContentReady()) {
            return false;
        }

        placement.showContent();
        return true;
    }

    @Override
    public void onConnectFailure()
    {
        Console.trace("TapjoyAdHelper", "onConnectFailure", Console.Level.DEBUG);
    }

    @Override
    public void onConnectSuccess()
    {
        Console.trace("TapjoyAdHelper", "onConnectSuccess", Console.Level.DEBUG);

        // Video and currency listeners are attached only after a successful connection, so their
        // events are not received before then.
        Tapjoy.setVideoListener(getInstance());
        Tapjoy.setEarnedCurrencyListener(getInstance());

        // Must come before the replay; otherwise requestPlacement would see the helper as
        // uninitialized and queue every request again.
        initialized.set(true);

        if (pendingRequests != null && !pendingRequests.isEmpty())
        {
            // Copying the queue and clearing it first makes the loop run over a snapshot instead
            // of the live list.
            ArrayList<PendingRequest> requestArray = new ArrayList<PendingRequest>(pendingRequests);
            pendingRequests = null;

            for (PendingRequest request : requestArray)
            {
                requestPlacement(request.placementId, request.tag);
            }
        }
    }

    @Override
    public void onContentDismiss(TJPlacement placement)
    {
        Console.trace("TapjoyAdHelper", "onContentDismiss", Console.Level.DEBUG);

        if (placement == null) {
            return;
        }

        String placementId = placement.getName();

        PlacementState state = placements.get(placementId);
        if (state == null) {
            return;
        }

        // Removing the entry after dismissal lets the same id be requested again; the video path
        // reports no tag, while the interstitial path looks its tag up.
        placements.remove(placementId);

        if (videoPlacementIds.contains(placementId)) {
            onVideoAdDismissed();
        } else if (interstitialPlacementIds.contains(placementId)) {
            onInterstitialDismissed(InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "tapjoy"));
        }
    }

    @Override
    public void onContentReady(TJPlacement placement)
    {
        Console.trace("TapjoyAdHelper", "onContentReady", Console.Level.DEBUG);

        if (placement == null) {
            return;
        }

        String placementId = placement.getName();

        // The entry is kept on success so showPlacement can find the placement; routing follows
        // the same set checks as failPlacement.
        if (videoPlacementIds.contains(placementId)) {
            onVideoAdLoaded(AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, "tapjoy"), true);
        } else if (interstitialPlacementIds.contains(placementId)) {
            onInterstitialLoaded(InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "tapjoy"), true);
        }
    }

    @Override
    public void onContentShow(TJPlacement placement)
    {
        Console.trace("TapjoyAdHelper", "onContentShow", Console.Level.DEBUG);
    }

    @Override
    public void onEarnedCurrency(String currencyName, int amount)
    {
        Console.trace("TapjoyAdHelper", "onEarnedCurrency " + currencyName + " " + amount, Console.Level.DEBUG);
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance)
    {
        Console.trace("TapjoyAdHelper", "onGetCurrencyBalanceResponse " + currencyName + " " + balance, Console.Level.DEBUG);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error)
    {
        Console.trace("TapjoyAdHelper", "onGetCurrencyBalanceResponseFailure", Console.Level.DEBUG);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
    {
        Console.trace("TapjoyAdHelper", "onPurchaseRequest", Console.Level.DEBUG);
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error)
    {
        Console.trace("TapjoyAdHelper", "onRequestFailure: " + error.message, Console.Level.DEBUG);

        // Drops the entry and reports a failed load, so the game can request the same tag again.
        failPlacement(placement);
    }

    @Override
    public void onRequestSuccess(TJPlacement placement)
    {
        Console.trace("TapjoyAdHelper", "onRequestSuccess", Console.Level.DEBUG);

        // A successful request with no content counts as a failure; when content exists, the load
        // is reported later by onContentReady.
        boolean isContentAvailable = placement.isContentAvailable();

        if (!isContentAvailable)
        {
            failPlacement(placement);
        }
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
    {
        Console.trace("TapjoyAdHelper", "onRewardRequest", Console.Level.DEBUG);
    }

    @Override
    public void onVideoComplete()
    {
        Console.trace("TapjoyAdHelper", "onVideoComplete", Console.Level.DEBUG);

        // Only completion is recorded, in the flag inherited from AdNetworkHelper; nothing in this
        // class resets it.
        videoCompleted.set(true);
    }

    @Override
    public void onVideoError(int statusCode)
    {
        Console.trace("TapjoyAdHelper", "onVideoError", Console.Level.DEBUG);
    }

    @Override
    public void onVideoStart()
    {
        Console.trace("TapjoyAdHelper", "onVideoStart", Console.Level.DEBUG);
    }
}
