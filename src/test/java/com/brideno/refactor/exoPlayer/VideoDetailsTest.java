/*
 * Robolectric tests for the video details screen, driven through the MainActivity returned by
 * TestApp.start. One test opens the screen from a video that carries only its id, checks the title
 * and the watchlist and favourite labels against server state set through ApiCalls, and checks
 * that the first three resource rows start their viewers. The other test opens the screen through
 * BaseBrowseFragment and drives the audio row's play, pause, skip and seek controls against a
 * ShadowMediaPlayer given a fixed duration.
 */
package com.brideno.refactor.exoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.audio.AudioPlayerImpl;
import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.download.png.PNGViewer;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 14 and 15: the details screen as the app opens it (from a tab item, which passes a video
 * carrying only its id, and from the browse pages), and its audio rows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {
    /**
     * Used to find the fragment tagged "DetailsScreen" and to read the intents it starts.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Casts the found view, so the id must belong to a TextView inside root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVideoWithItsButtonsAndOpensEachResourceInItsViewer() throws Exception {
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        // v1 is added to the watchlist on the server before the screen opens, so the label reads
        // "Remove from Watchlist".
        ApiCalls.call("api2_add_watchlist.php?" + ApiCalls.auth(), "{\"ItemId\":\"v1\",\"ItemType\":\"video\",\"VideoId\":\"v1\"}");
        // Only the id is set, so the title and other fields must come from the screen's own
        // lookup.
        Video stub = new Video();
        stub.setVideoId("v1");
        Utilities.showDetailsScreen(stub, null);
        TestApp.idleFor(500);
        View screen = activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView();

        assertEquals("Morning Flow", text(screen, R.id.details_title));
        assertEquals("Remove from Watchlist", text(screen, R.id.tx_watchlist));
        assertEquals("Add to Favourites", text(screen, R.id.tx_favourite));
        screen.findViewById(R.id.content_favourite).performClick();
        TestApp.idleFor(500);
        // The favourite click is checked on the server's list, not only on the label.
        assertTrue(ApiCalls.call("api2_get_favourites.php?" + ApiCalls.auth(), null).contains("\"v1\""));

        RecyclerView resources = screen.findViewById(R.id.details_resources);
        // There are four rows; the loop opens the first three, and the fourth (index 3) is the
        // audio row exercised in the other test.
        assertEquals(4, resources.getAdapter().getItemCount());
        Class<?>[] viewers = {PDFViewerActivity.class, PNGViewer.class, PNGViewer.class};
        for (int i = 0; i < viewers.length; i++) {
            resources.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity takes intents in start order, so each click is matched to its
            // own intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(viewers[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void audioRowPlaysPausesResumesSkipsAndSeeks() throws Exception {
        // Gives r4's play URL a 60000 ms duration, which the row shows as "01:00".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                LVATabUtilities.vidAppVideos.get("v1").getResourceFromId("r4").getUrlPlay()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        BaseBrowseFragment.goToDetailVideo("v1", null);
        TestApp.idleFor(500);
        RecyclerView resources = activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView()
                .findViewById(R.id.details_resources);
        View row = resources.findViewHolderForAdapterPosition(3).itemView;
        AudioPlayerImpl player = AudioPlayerImpl.getInstance();

        row.performClick();
        TestApp.idleFor(200);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_audio_player_control).getVisibility());
        assertTrue(player.isPlaying("r4"));
        assertEquals("01:00", text(row, R.id.txt_totalTime));

        row.findViewById(R.id.img_play_pause_audio).performClick();
        assertFalse(player.isPlaying());
        row.findViewById(R.id.img_play_pause_audio).performClick();
        assertTrue(player.isPlaying());
        // Paused so playback does not move the position between the skips.
        player.pause();
        // Forward, forward, back leaves one net forward step; "00:15" of a 60 s track is 25 on the
        // seek bar.
        for (int id : new int[]{R.id.img_forward_audio, R.id.img_forward_audio, R.id.img_backward_audio}) {
            row.findViewById(id).performClick();
            TestApp.idleFor(50);
        }
        assertEquals("00:15", text(row, R.id.txt_currentTime));
        assertEquals(25, ((SeekBar) row.findViewById(R.id.progress_bar_duration_audio)).getProgress());

        SeekBar seekBar = row.findViewById(R.id.progress_bar_duration_audio);
        // setProgress alone does not seek, so the test calls the stop-tracking callback itself; 75
        // of 60 s is 45 s, shown as "00:45".
        seekBar.setProgress(75);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestApp.idleFor(50);
        assertEquals("00:45", player.getStringPositionTimeAudio());
    }
}
