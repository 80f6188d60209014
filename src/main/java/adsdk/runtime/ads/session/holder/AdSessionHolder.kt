package adsdk.runtime.ads.session.holder

/** The ad session on screen, set by whoever opens the video player. */
object AdSessionHolder {
    @JvmStatic
    var session: AdSession? = null
}

class AdSession(val viewController: AdViewController?)

class AdViewController(val progressListener: Any?)
