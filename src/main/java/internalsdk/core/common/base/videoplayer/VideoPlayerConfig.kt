/*
 * Lets the fragment manager build VideoPlayerFragment with the URL passed to its constructor.
 * Every other class name falls back to the default creation by the superclass.
 */
package internalsdk.core.common.base.videoplayer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/** Creates the video player fragment for the given URL. */
class VideoPlayerConfig(private val videoUrl: String) : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        if (className == VideoPlayerFragment::class.java.name) VideoPlayerFragment(videoUrl)
        else super.instantiate(classLoader, className)
}
