/*
 * Plays a registered media source in VideoActivity and advances the main looper's clock step by
 * step. The test shows that a tap toggles pause, that time spent paused doesn't use up the clip,
 * and that playing to the end finishes the activity.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.dalsara.box.h3box.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** The player plays the URL it is given, pauses on a tap and closes itself at the end. */
    @Test
    public void playsTheUrlAndClosesAtTheEnd() {
        String url = "http://127.0.0.1:9/files/help.mp4";
        // MediaInfo's arguments are a 2000 ms duration and no preparation delay, so the player is
        // ready as soon as it is asked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(RuntimeEnvironment.getApplication(), url, VideoActivity.STATE_BACK)).setup().get();
        ImageView play = activity.findViewById(R.id.activity_player_view_image);
        // 500 ms of playback before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        play.performClick();
        // Paused: the play image shows.
        assertNotNull(play.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // 3000 ms go by, more than the clip's length, but the clip is paused, so the screen stays
        // open.
        assertFalse(activity.isFinishing());
        play.performClick();
        assertNull(play.getDrawable());
        // 2000 minus the 500 ms already played leaves 1500 ms, so 1600 ms reaches the end and the
        // activity closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(activity.isFinishing());
    }
}
