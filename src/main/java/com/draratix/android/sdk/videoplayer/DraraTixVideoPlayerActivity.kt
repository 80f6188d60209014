/*
 * Hosts a video player fragment for a URL passed in the launching intent, and tells the current ad
 * session's progress listener when the app goes to the background or comes back. onCreate sets up
 * a fragment factory built with the URL before calling super, then adds the player fragment if one
 * isn't already present. onPause and onResume launch coroutines that send BACKGROUNDED or
 * INPROGRESS, and a flag keeps the first resume after creation from being reported.
 */
package com.draratix.android.sdk.videoplayer

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

import internalsdk.core.common.base.videoplayer.VideoPlayerConfig
import internalsdk.core.common.base.videoplayer.VideoPlayerFragment

import adsdk.runtime.ads.session.holder.AdSessionHolder
import adsdk.runtime.ads.session.tracking.AdProgressListener

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class DraraTixVideoPlayerActivity : FragmentActivity(), CoroutineScope {
    private val mainScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * Starts true so the onResume that follows onCreate is not treated as a return from the
     * background; that first onResume clears it.
     */
    private var skipNextResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        val videoUrl = intent.getStringExtra("com.draratix.android.VIDEO_URL")

        // Without a URL there is nothing to play, and super.onCreate still runs before finish so
        // the activity is created properly before closing.
        if (videoUrl == null) {
            DraraTixLog.d("URL argument was not passed to DraraTixVideoPlayerActivity")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // The factory must be set before super.onCreate, because that call may recreate fragments
        // through it.
        supportFragmentManager.fragmentFactory = VideoPlayerConfig(videoUrl)

        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // The fragment has been restored by the FragmentManager.
            // Let's not have that happening.
            finish()
        }

        setContentView(R.layout.draratix_video_layout)

        val fragmentTag = VideoPlayerFragment::class.java.simpleName
        // Checking the tag first keeps a second player fragment from being added to the same
        // container.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val fm = supportFragmentManager
            val fragmentFactory = fm.fragmentFactory
            // The fragment is created through the factory set above, which was built with the URL.
            val videoFragment = fragmentFactory.instantiate(VideoPlayerFragment::class.java.classLoader!!, VideoPlayerFragment::class.java.name) as VideoPlayerFragment

            fm.beginTransaction().apply {
                add(R.id.draratix_video_player_parent, videoFragment, fragmentTag)
                commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        if (isFinishing) {
            // When isFinishing returns true on onPause, we know the activity was finished.
            // We don't want to tell the view controller that the app was backgrounded
            // if we actually finished.
            return
        }

        // Runs in the main scope, and nothing is sent if the session, view controller or listener
        // is null.
        launch {
            AdSessionHolder.session?.viewController?.progressListener?.let {
                (it as AdProgressListener).onProgressChanged(AdProgressState.BACKGROUNDED)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (skipNextResume) {
            // Filter out the first onResume
            skipNextResume = false
            return
        }

        // Uses the same null chain as onPause, but reports that playback is in progress again.
        launch {
            AdSessionHolder.session?.viewController?.progressListener?.let {
                (it as AdProgressListener).onProgressChanged(AdProgressState.INPROGRESS)
            }
        }
    }
}
