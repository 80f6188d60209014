/*
 * Drives the video player activity through Robolectric with a fresh ad session whose tracker
 * records progress states. One test checks that the fragment plays the URL from the intent, and
 * that pause and resume report backgrounded and then in-progress. Another checks that the activity
 * finishes on create when the URL extra is missing or a saved state is given. The last checks that
 * pausing an activity that is already finishing reports nothing.
 */
package com.draratix.android.sdk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.draratix.android.R;
import com.draratix.android.sdk.analytics.AdProgressState;
import com.lorritix.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adsdk.runtime.ads.session.holder.AdSession;
import adsdk.runtime.ads.session.holder.AdSessionHolder;
import adsdk.runtime.ads.session.holder.AdViewController;
import adsdk.runtime.ads.session.tracking.AdProgressTracker;
import internalsdk.core.common.base.videoplayer.VideoPlayerFragment;
import standin.start.Host;

public class VideoPlayerTest extends AppTest
{
    /**
     * The same tracker sits inside the session opened before each test, so its state shows what
     * the player reported.
     */
    private final AdProgressTracker tracker = new AdProgressTracker();

    @Before
    public void openSession()
    {
        AdSessionHolder.setSession(new AdSession(new AdViewController(tracker)));
    }

    /**
     * Returns the controller unstarted. A null url leaves the extra out entirely rather than
     * adding a null value.
     */
    private static ActivityController<FragmentActivity> player(String url) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraTixVideoPlayerActivity.class);
        if (url != null)
        {
            intent.putExtra("com.draratix.android.VIDEO_URL", url);
        }
        return Robolectric.buildActivity(DraraTixVideoPlayerActivity.class.asSubclass(FragmentActivity.class), intent);
    }

    @Test
    public void playsTheUrlAndReportsBackgroundAndReturn() throws Exception
    {
        ActivityController<FragmentActivity> player = player("https://ads.test/ad.mp4").setup();
        Host.settle();
        // The fragment is looked up by its container id, and its view is the VideoView itself.
        VideoPlayerFragment fragment = (VideoPlayerFragment) player.get().getSupportFragmentManager().findFragmentById(R.id.draratix_video_player_parent);
        VideoView video = (VideoView) fragment.getView();
        assertEquals("https://ads.test/ad.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // Playback alone reports no state yet.
        assertNull(tracker.getState());

        player.pause();
        Host.settle();
        assertEquals(AdProgressState.BACKGROUNDED, tracker.getState());
        player.resume();
        Host.settle();
        assertEquals(AdProgressState.INPROGRESS, tracker.getState());
    }

    @Test
    public void finishesWithoutAUrlOrWhenRestored() throws Exception
    {
        // Passing a Bundle to create acts as a restore from saved state, and the activity then
        // finishes even though it has a URL.
        assertTrue(player(null).create().get().isFinishing());
        assertTrue(player("https://ads.test/ad.mp4").create(new Bundle()).get().isFinishing());
    }

    @Test
    public void pauseWhileFinishingReportsNothing() throws Exception
    {
        ActivityController<FragmentActivity> player = player("https://ads.test/ad.mp4").setup();
        // Calling finish before pause marks the activity as finishing, which is why no
        // BACKGROUNDED state appears.
        player.get().finish();
        player.pause();
        Host.settle();
        assertNull(tracker.getState());
    }
}
