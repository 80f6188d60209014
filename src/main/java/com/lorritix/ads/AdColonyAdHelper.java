/*
 * Configures the AdColony SDK with three video and three interstitial zones looked up from native
 * tag mappings, then loads and shows ads per placement id through one shared map of holders. After
 * init succeeds, requestVideo and requestInterstitial both go to requestInterstitialAd. That
 * method creates a holder per placement and registers a callback object whose methods fill, clear
 * or remove the holder and report availability by tag through the base class. playVideo and
 * showInterstitial resolve the tag to a placement and call showAd. Whether a placement counts as
 * video or interstitial is decided by membership in the two id sets filled by init.
 */
package com.lorritix.ads;

import static com.lorritix.utils.Console.trace;
import static com.lorritix.utils.Console.Level.DEBUG;

import androidx.core.util.Preconditions;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyZone;
import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;

import i.a.a.a3;
import i.a.a.g_2;
import i.a.a.h_2;
import i.a.a.n0;
import i.a.a.n2;
import i.a.a.z2;
import ads.helper.base.AdHelperBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AdColonyAdHelper
        extends AdHelperBase {
    /**
     * Set lazily by getInstance on its first call and returned by every later call.
     */
    public static AdColonyAdHelper instance = null;
    /**
     * Keyed by placement id; an entry exists from the first request until a callback in
     * requestInterstitialAd removes it, and while present it blocks new requests if it is loading
     * or holds a usable ad.
     */
    public Map<String, InterstitialHolder> interstitialsByPlacement = new HashMap<String, InterstitialHolder>();
    /**
     * Filled by init; the callbacks check this set before the interstitial set, so an id present
     * in both is treated as video.
     */
    public Set<String> videoPlacementIds = new HashSet<String>();
    public Set<String> interstitialPlacementIds = new HashSet<String>();

    public static AdColonyAdHelper getInstance() {
        if (instance == null) {
            instance = new AdColonyAdHelper();
        }
        return instance;
    }

    @Override
    public void init() {
        // The body runs again on each call until configure returns true; re-adding the same ids is
        // harmless because they go into sets.
        if (!ready.get()) {
            trace("AdColonyAdHelper", "init", DEBUG);
            List<String> allZones = new ArrayList<String>();
            allZones.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("ad_colony_tag_1"));
            allZones.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("ad_colony_tag_2"));
            allZones.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("ad_colony_tag_3"));
            // Video ids stay in allZones, which then gets the interstitial ids appended, so
            // configure receives all six entries in one array.
            videoPlacementIds.addAll(allZones);
            List<String> interZones = new ArrayList<String>();
            interZones.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("ad_colony_1"));
            interZones.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("ad_colony_2"));
            interZones.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("ad_colony_3"));
            interstitialPlacementIds.addAll(interZones);
            allZones.addAll(interZones);
            String[] allZonesArray = allZones.toArray(new String[allZones.size()]);
            // ready is set only inside this branch, so request and show calls stay no-ops while
            // configure has not returned true.
            if (AdColony.configure(activity, "YOUR_ADCOLONY_APP_ID", allZonesArray)) {
                // Registers the reward listener on the AdColony controller, logging if it is not configured
                h_2 rewardListener = new h_2() {};
                if (!Preconditions.k) {
                    String message = "Ignoring call to AdColony.setRewardListener() as AdColony has not"
                            + " yet been configured.";
                    n2 level = n2.g;
                    z2.f(0, level.a, message, level.b);
                } else {
                    Preconditions.n().o = rewardListener;
                }
                ready.set(true);
            }
        }
    }

    @Override
    public void requestVideo(String tag) {
        // Video requests use the same loader as interstitials, passing the tag so a newly created
        // holder can report availability under it.
        if (activity != null && ready.get()) {
            String id = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
            requestInterstitialAd(id, tag);
        }
    }

    @Override
    public boolean playVideo(String tag) {
        // Returns false without touching the SDK before init has succeeded; unlike the request
        // methods it does not check activity.
        if (!ready.get()){
            return false;
        }
        String id = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
        return showAd(id);
    }

    @Override
    public void requestInterstitial(String tag) {
        if (activity != null && ready.get()) {
            String id = InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag);
            requestInterstitialAd(id, tag);
        }
    }

    @Override
    public boolean showInterstitial(String tag) {
        if (!ready.get()){
            return false;
        }
        String id = InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag);
        return showAd(id);
    }

    /**
     * Returns true only when the ad is launched; false with no holder, no usable ad, or a show
     * that is skipped or refused below.
     */
    public final boolean showAd(String placementId) {
        // A placement that was never requested, or whose holder a callback removed, cannot be
        // shown.
        InterstitialHolder holder = interstitialsByPlacement.get(placementId);
        if (holder == null) {
            return false;
        }
        AdColonyInterstitial interstitial = holder.interstitial;
        // An interstitial that is neither expired nor shown is still usable
        if (interstitial != null && !interstitial.h && !interstitial.i) {
            if (Preconditions.v()) {
                n0 controller = Preconditions.n();
                if (interstitial.i) {
                    String message = "This ad object has already been shown. Please request a new ad "
                            + "via AdColony.requestInterstitial.";
                    n2 level = n2.g;
                    z2.f(0, level.a, message, level.b);
                } else if (interstitial.h) {
                    String message = "This ad object has expired. Please request a new ad via AdColony"
                            + ".requestInterstitial.";
                    n2 level = n2.g;
                    z2.f(0, level.a, message, level.b);
                } else if (controller.B) {
                    String message = "Can not show ad while an interstitial is already active.";
                    n2 level = n2.g;
                    z2.f(0, level.a, message, level.b);
                } else {
                    // Zones with a play frequency above one skip some show requests
                    AdColonyZone zone = controller.u.get(interstitial.g);
                    boolean skipShow;
                    if (zone != null) {
                        // Worked example with a() returning 3 and d starting at 0: the first call
                        // shows and sets d to 2, the next two calls skip and leave d at 1 then 0,
                        // and the fourth shows again.
                        if (zone.a() > 1) {
                            int remaining = zone.d;
                            if (remaining != 0) {
                                zone.d = remaining - 1;
                                skipShow = true;
                            } else {
                                zone.d = zone.a() - 1;
                                skipShow = false;
                            }
                        } else {
                            skipShow = false;
                        }
                    } else {
                        // A zone id missing from the controller's zone map also skips the show, so
                        // showAd returns false.
                        skipShow = true;
                    }
                    if (skipShow) {
                        n2 level = n2.f;
                        z2.f(0, level.a, "Skipping show()", level.b);
                    } else {
                        // The object carries the zone id, type 0 and the ad's id, and is passed
                        // under the name "AdSession.launch_ad_unit"; the reward-listener check
                        // before it only logs and does not stop the launch.
                        JSONObject object = new JSONObject();
                        Preconditions.h(object, "zone_id", interstitial.g);
                        Preconditions.l(object, "type", 0);
                        Preconditions.h(object, "id", interstitial.e);
                        AdColonyZone rewardZone = controller.u.get(interstitial.g);
                        if (rewardZone != null && rewardZone.e && controller.o == null) {
                            String message = "Rewarded ad: show() called with no reward listener set.";
                            n2 level = n2.g;
                            z2.f(0, level.a, message, level.b);
                        }
                        new a3("AdSession.launch_ad_unit", 1, object).b();
                        // True means the launch was issued; the holder stays in the map until a
                        // callback removes it.
                        return true;
                    }
                }
            }
        }
        // Every path that does not launch ends here, including when the v() check fails.
        return false;
    }

    public final void requestInterstitialAd(final String placementId, String interstitialTag) {
        // A new request is skipped while a load is in flight or a usable ad is held; a stale
        // holder is reused and keeps the tag it was first created with.
        InterstitialHolder holder = interstitialsByPlacement.get(placementId);
        if (holder != null) {
            if (holder.loading) {
                return;
            }
            else if (holder.interstitial != null && !holder.interstitial.h && !holder.interstitial.i) {
                return;
            }
        }
        else {
            // The holder is stored before the SDK call so a repeat request during loading hits the
            // loading guard.
            holder = new InterstitialHolder();
            holder.tag = interstitialTag;
            interstitialsByPlacement.put(placementId, holder);
        }
        // Cleared only by d; the other callbacks drop the holder from the map instead, which also
        // unblocks the placement.
        holder.loading = true;
        // The callbacks act on this captured holder, not on whatever the map holds for the
        // placement when they run.
        final InterstitialHolder fHolder = holder;

        AdColony.requestInterstitial(placementId, new g_2() {
            @Override
            public void d(AdColonyInterstitial ad) {
                // The request filled: the ad is held until it expires or closes, and the load is
                // over.
                fHolder.interstitial = ad;
                fHolder.loading = false;
                // Availability is reported under the tag saved on the holder, with the video set
                // checked first.
                if (videoPlacementIds.contains(placementId)) {
                    AdColonyAdHelper.this.setVideoAvailable(fHolder.tag, true);
                }
                else if (interstitialPlacementIds.contains(placementId)) {
                    AdColonyAdHelper.this.setInterstitialAvailable(fHolder.tag, true);
                }
            }

            @Override
            public void b(AdColonyInterstitial ad) {
                // Only a callback for the ad currently held changes anything; one for a different
                // ad object is ignored.
                if (fHolder.interstitial == ad) {
                    interstitialsByPlacement.remove(placementId);
                    if (videoPlacementIds.contains(placementId)) {
                        AdColonyAdHelper.this.setVideoAvailable(fHolder.tag, false);
                    }
                    else if (interstitialPlacementIds.contains(placementId)) {
                        AdColonyAdHelper.this.setInterstitialAvailable(fHolder.tag, false);
                    }
                }
            }

            @Override
            public void c(AdColonyZone zone) {
                // Removal is unconditional here, so the next request for this placement creates a
                // fresh holder.
                interstitialsByPlacement.remove(placementId);
                if (videoPlacementIds.contains(placementId)) {
                    AdColonyAdHelper.this.setVideoAvailable(fHolder.tag, false);
                }
                else if (interstitialPlacementIds.contains(placementId)) {
                    AdColonyAdHelper.this.setInterstitialAvailable(fHolder.tag, false);
                }
            }

            @Override
            public void a(AdColonyInterstitial ad) {
                // After removal, a video placement reports a close to the base class. An
                // interstitial placement looks up its tag by placement id under "ad_colony" rather
                // than using the holder's tag, and retries with that tag.
                interstitialsByPlacement.remove(placementId);
                if (videoPlacementIds.contains(placementId)) {
                    AdColonyAdHelper.this.onVideoClosed();
                }
                else if (interstitialPlacementIds.contains(placementId)) {
                    String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(placementId, "ad_colony");
                    AdColonyAdHelper.this.retryInterstitial(tag);
                }
            }
        });
    }

    /**
     * Per-placement state: the tag from the first request, the filled ad, and whether a load is
     * outstanding; a new holder starts with an empty tag, no ad and no load.
     */
    public class InterstitialHolder {
        public String tag;
        public AdColonyInterstitial interstitial;
        public boolean loading;

        public InterstitialHolder() {
            tag = "";
            interstitial = null;
            loading = false;
        }
    }
}
