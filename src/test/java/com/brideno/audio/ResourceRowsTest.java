/*
 * Robolectric tests that start the app, replace one video's resources with generated ones, open
 * its details screen and check the resource list: which holder each type gets, what a click does,
 * and how the single audio player and Mp3Downloader follow the rows. Each case starts and stops
 * TestApp, but the player and downloader are singletons whose state can outlive a case.
 */
package com.brideno.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Video;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * The resource rows of the details screen: holder per type, zip rows, the purchase gate, and the
 * audio rows following the one player.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceRowsTest {
    /**
     * A fresh activity from TestApp.start for every case.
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
     * Gives the video resources of these types (ids t0, t1, ...), all on the stand-in's sample mp3.
     */
    private RecyclerView openWithResources(String videoId, String... types) throws Exception {
        // The video must already be loaded in vidAppVideos; otherwise get returns null and the
        // next line throws.
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        video.setResources(new ArrayList<Resource>());
        for (int i = 0; i < types.length; i++) {
            Resource r = new Resource();
            r.setResourceId("t" + i);
            r.setParentId(videoId);
            r.setTitle("File " + i);
            r.setType(types[i]);
            // Every resource points at the same mp3 URL whatever its type, so only the type string
            // decides the holder.
            r.setUrl(TestApp.server.baseUrl() + "media/sample.mp3");
            video.getResources().add(r);
        }
        BaseBrowseFragment.goToDetailVideo(videoId, null);
        // Gives the navigation and list layout time to settle before the fragment is looked up by
        // its tag.
        TestApp.idleFor(300);
        return activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView()
                .findViewById(R.id.details_resources);
    }

    private static View row(RecyclerView list, int position) {
        // Only works for laid-out positions; findViewHolderForAdapterPosition returns null for
        // rows not bound, and this then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void eachTypeGetsItsHolderZipIsDroppedAndDocumentsOpenInAViewer() throws Exception {
        // Fourteen types give thirteen rows, so exactly one resource gets no row; wav, aac and m4a
        // share the mp3 holder and docx shares the doc holder.
        RecyclerView list = openWithResources("v1", "pdf", "mp3", "wav", "aac", "m4a", "epub", "jpg", "doc",
                "docx", "png", "PDF", "zip", "ZIP", "");
        StringBuilder holders = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            holders.append(list.findViewHolderForAdapterPosition(i).getClass().getSimpleName()).append(' ');
        }
        assertEquals("PDFViewHolder DownloadButtonMP3ViewHolder DownloadButtonMP3ViewHolder "
                + "DownloadButtonMP3ViewHolder DownloadButtonMP3ViewHolder EPubViewHolder JPGViewHolder DOCViewHolder "
                + "DOCViewHolder PNGViewHolder ViewHolder ViewHolder ViewHolder ", holders.toString());

        // Positions 5 and 7 hold the epub and doc rows; getNextStartedActivity consumes each
        // intent, so every click is checked on its own intent.
        for (int position : new int[]{5, 7}) {
            row(list, position).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(TestApp.server.baseUrl() + "media/sample.mp3"), intent.getData());
        }
    }

    @Test
    public void everyRowOfAnUnpurchasedVideoOpensThePurchaseOptionsInstead() throws Exception {
        // Six row clicks plus the mp3 row's download button account for the seven expected
        // purchase screens.
        RecyclerView list = openWithResources("v2", "pdf", "png", "jpg", "doc", "epub", "mp3");
        for (int i = 0; i < 6; i++) {
            row(list, i).performClick();
        }
        row(list, 5).findViewById(R.id.download_mp3).performClick();
        TestApp.idleFor(200);
        int purchaseScreens = 0;
        // Counts only back-stack entries pushed under the purchase screen's name, so the details
        // screen and others are not counted.
        for (int i = 0; i < activity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if ("newInstanceNotBoardCast".equals(activity.getSupportFragmentManager().getBackStackEntryAt(i).getName())) {
                purchaseScreens++;
            }
        }
        assertEquals(7, purchaseScreens);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither an external viewer nor playback may start before purchase.
        assertFalse(AudioPlayerImpl.getInstance().isPlaying("t5"));
    }

    @Test
    public void playingAnotherAudioHidesThePreviousRowsControls() throws Exception {
        // Robolectric's shadow player can only prepare a source with registered media info; 60000
        // is the duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestApp.server.baseUrl() + "media/sample.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        RecyclerView list = openWithResources("v1", "mp3", "m4a");
        row(list, 0).performClick();
        TestApp.idleFor(100);
        row(list, 1).performClick();
        TestApp.idleFor(100);
        // Only one row shows player controls: starting t1 hides the controls of t0.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_audio_player_control).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layout_audio_player_control).getVisibility());
        assertEquals("t1", AudioPlayerImpl.getInstance().getAudio().getDownloadId());
    }

    @Test
    public void theDownloadButtonOfARowThatIsNotPlayingDownloadsThatRowsFile() throws Exception {
        // t0 and t1 are played by another case, and the one player outlives it
        RecyclerView list = openWithResources("v1", "mp3", "mp3", "mp3");
        // Mp3Downloader keeps each row's button under the resource id, so the row's own button
        // must be the one returned for t2.
        View button = row(list, 2).findViewById(R.id.download_mp3);
        assertSame(button, Mp3Downloader.getInstance().getLayout("t2"));
        button.performClick();
        Resource resource = LVATabUtilities.vidAppVideos.get("v1").getResourceFromId("t2");
        // Waits for the file to exist, then deletes it so no later case finds t2 already
        // downloaded.
        TestApp.idleUntil(() -> Mp3Downloader.getInstance().hasDownloaded(resource));
        Mp3Downloader.getInstance().deleteDownloaded(resource);
    }
}
