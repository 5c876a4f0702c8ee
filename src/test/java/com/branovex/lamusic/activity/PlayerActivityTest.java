/*
 * Robolectric tests of PlayerActivity, reached the way a user gets there: searching, then tapping
 * the first result. Before each test, the stub servers are started and the server URL and cloud id
 * are stored through ResultActivityTest's helpers. tapFirst registers the stream with the shadow
 * media player before the tap, so playback can start. Then the tests check the title text,
 * playback, the artwork and play/pause toggling, and that closing the screen ends the player.
 */
package com.branovex.lamusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.branovex.lamusic.Phone;
import com.branovex.lamusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    Context app = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();

    @Before
    public void servers() throws Exception {
        ResultActivityTest.connect();
    }

    /** Taps the first result of the query and opens the player that the tap starts. */
    @SuppressWarnings("unchecked")
    static ActivityController<PlayerActivity> tapFirst(String query, String streamUrl) throws Exception {
        // The phone's decoder knows the stream: under Robolectric the host registers it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl), new ShadowMediaPlayer.MediaInfo(154000, 0));
        ResultActivity results = ResultActivityTest.open(query);
        shadowOf(results.listview).performItemClick(0);
        // The click on row 0 starts the player; the cast of what Phone.next returns is the
        // unchecked one the annotation covers.
        return (ActivityController<PlayerActivity>) Phone.next(results);
    }

    @Test
    public void playsServerTrackWithArtworkAndToggles() throws Exception {
        // With cloud on, the track comes from the stub server, so the title shows the bare name
        // rather than "artist - title".
        settings.setIsCloudEnabled(app, true);
        ActivityController<PlayerActivity> screen = tapFirst("night train", "http://localhost:8089/stream/3.m3u8");
        PlayerActivity player = screen.get();
        assertEquals("Night Train", ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());
        // Artwork loads apart from playback, so the test waits for both: the player running and a
        // 64-pixel-wide bitmap in place of the placeholder.
        Phone.runUntil(() -> player.mediaPlayer.isPlaying()
                && ((BitmapDrawable) player.imgArtwork.getDrawable()).getBitmap().getWidth() == 64);
        Button button = player.findViewById(R.id.btnPlayPause);
        // Each click flips playback and the button label: first to paused with "Play", then back
        // to playing with "Pause".
        button.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("Pause", button.getText().toString());
        screen.close();
        // END is the MediaPlayer state after release, so closing the screen must release the
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void archiveTrackKeepsPlaceholder() throws Exception {
        // Cloud is off here, so the result is an archive track, listed as "artist - title", and
        // its stream URL is the archive one.
        PlayerActivity player = tapFirst("night train", "http://freemusicarchive.org/track/3/Night%20Train.mp3").get();
        assertEquals("Oskar Vale - Night Train", ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());
        Phone.runUntil(() -> player.mediaPlayer.isPlaying());
        // An archive track loads no artwork, so the image keeps the ic_launcher2 resource it
        // started with.
        assertEquals(R.mipmap.ic_launcher2, shadowOf(player.imgArtwork.getDrawable()).getCreatedFromResId());
    }
}
