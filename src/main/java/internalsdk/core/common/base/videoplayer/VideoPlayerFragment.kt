/*
 * Uses a bare VideoView as the fragment's entire view and starts playback as soon as that view is
 * created.
 */
package internalsdk.core.common.base.videoplayer

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.fragment.app.Fragment

/** Plays the video at videoUrl. */
class VideoPlayerFragment(val videoUrl: String) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(inflater.context).apply {
            // Uri.parse does not check the URL, so a bad one only fails once the VideoView tries
            // to open it.
            setVideoURI(Uri.parse(videoUrl))
            start()
        }
}
