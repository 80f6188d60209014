package adsdk.runtime.ads.session.tracking

import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

interface AdProgressListener {
    fun onProgressChanged(state: AdProgressState)
}

/** Follows the ad's progress: keeps the last state it is told and logs it. */
class AdProgressTracker : AdProgressListener {
    var state: AdProgressState? = null

    override fun onProgressChanged(state: AdProgressState) {
        this.state = state
        DraraTixLog.d("Ad progress: $state")
    }
}
