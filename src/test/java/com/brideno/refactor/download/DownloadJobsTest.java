/*
 * Runs the library pages and the downloads for videos, mp3 audio, whole collections, PDF and image
 * resources through the app's own downloaders on a started app. It checks progress, status, files
 * on disk, list rows and deletion. setUp clears the shared CollectionDownloader instance and
 * starts the app, and tearDown stops it. The helpers read fixtures from LVATabUtilities, find a
 * page fragment among a BrowseTab's child fragments, lay out a RecyclerView so its rows exist, and
 * record DownloadCallback events for later assertions.
 */
package com.brideno.refactor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brideno.audio.DownloadMp3Layout;
import com.brideno.browse.AudioDownloadedTab;
import com.brideno.browse.BrowseTab;
import com.brideno.browse.VideoDownloadTab;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.pdf.PDFDownloadParam;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.download.png.PNGDownloader;
import com.brideno.refactor.download.png.PNGViewer;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 6 and 9-13: the library pages and the downloads, through the app's own code against the
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Set to null before the app starts, so the collection downloader used here is not one
        // left over from an earlier test.
        CollectionDownloader.instance = null;
        activity = TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    // ---- helpers

    static Video video(String id) {
        // Looks the id up in the videos the app has loaded.
        return LVATabUtilities.vidAppVideos.get(id);
    }

    /** The stand-in's video v1 carries r1 pdf, r2 png, r3 jpg and r4 mp3. */
    static Resource resource(String id) {
        return video("v1").getResourceFromId(id);
    }

    /**
     * Sets an active, connected network of the given type on the shadow ConnectivityManager, or no
     * active network at all when connected is false.
     */
    static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) LVATabUtilities.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Looks through the child fragments of each BrowseTab in the activity and returns the first of
     * the given type. It returns null when none is attached yet.
     */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment browse : activity.getSupportFragmentManager().getFragments())
            if (browse instanceof BrowseTab)
                for (Fragment fragment : browse.getChildFragmentManager().getFragments())
                    if (type.isInstance(fragment)) return type.cast(fragment);
        return null;
    }

    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.list_item);
    }

    /**
     * Measuring and laying out at 1000 by 2000 makes the RecyclerView create its visible rows, so
     * a row below that height is not found. Rows are matched by the text of downloaded_title, and
     * the test fails when none matches.
     */
    static View row(RecyclerView list, String title) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.downloaded_title)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Passes the menu view to the activity's own click handler, then idles for 600 so the page can
     * open.
     */
    static void openLeftMenuEntry(MainActivity activity, int id) throws Exception {
        activity.onClick(activity.findViewById(id));
        TestApp.idleFor(600);
    }

    /**
     * Records the progress percentages in order, whether the download completed and any failure
     * message. getCallbackId returns the id it was built with.
     */
    static class Recorder implements DownloadCallback {
        final String id;
        final List<Integer> progress = new ArrayList<>();
        boolean completed;
        String failed;

        Recorder(String id) {
            this.id = id;
        }

        @Override public void onDownloadProgress(int percent) { progress.add(percent); }
        @Override public void onCompleted() { completed = true; }
        @Override public void onFailed(String message) { failed = message; }
        @Override public String getCallbackId() { return id; }
    }

    // ---- job 6

    @Test
    public void myLibraryShowsTheEnabledPagesWithTabStripAndPagerInStep() throws Exception {
        // Opens My Library from the left menu; the current full-screen fragment must then be the
        // BrowseTab.
        openLeftMenuEntry(activity, R.id.downloads);
        Fragment browse = FullScreenNavigator.getCurrentFragment();
        assertTrue(browse instanceof BrowseTab);
        ViewPager pager = browse.getView().findViewById(R.id.view_pager);
        com.google.android.material.tabs.TabLayout strip = browse.getView().findViewById(R.id.tab_layout);
        // The page count follows four feature switches, one page for each switch that is on.
        int expected = (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen() ? 1 : 0)
                + (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen() ? 1 : 0)
                + (ConditionUsingFeature.isShowSidebarDownloads() ? 1 : 0)
                + (ConditionUsingFeature.isDisplayAudioTabInsideBrowseFragment() ? 1 : 0);
        // Downloads must be on, so at least one page exists and the downloads page can be the
        // current one.
        assertTrue(ConditionUsingFeature.isShowSidebarDownloads());
        assertEquals(expected, pager.getAdapter().getCount());
        assertEquals(expected, strip.getTabCount());
        // The downloads page is the one selected on opening, and the strip marks the same
        // position.
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof VideoDownloadTab);
        assertEquals(pager.getCurrentItem(), strip.getSelectedTabPosition());
        // Selecting the first tab moves the pager to it, which shows that the strip and the pager
        // stay in step.
        strip.getTabAt(0).select();
        TestApp.idleFor(300);
        assertEquals(0, pager.getCurrentItem());
    }

    // ---- job 9

    @Test
    public void videoDownloadsWithProgressIsListedAndItsRowDeletes() throws Exception {
        Video video = video("v1");
        Recorder callback = new Recorder(video.getVideoId());
        // Downloads v1 through VideoHelper and waits for either end; if the download failed, the
        // assertion message is its failure text.
        VideoHelper.download(video, callback);
        TestApp.idleUntil(() -> callback.completed || callback.failed != null);
        assertTrue(callback.failed, callback.completed);
        // The first progress report is 3.
        assertEquals(3, (int) callback.progress.get(0));
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(video));
        File file = new File(VideoHelper.getUrlDownloadVideo(video));
        assertEquals(800, file.length()); // the 1080p file, the default quality

        // A VHX video takes the two-step path: its files from the API, then the source link.
        Video vhx = video("v5");
        Recorder vhxCallback = new Recorder("v5");
        VideoHelper.download(vhx, vhxCallback);
        TestApp.idleUntil(() -> vhxCallback.completed || vhxCallback.failed != null);
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(vhx));

        openLeftMenuEntry(activity, R.id.downloads);
        VideoDownloadTab page = page(activity, VideoDownloadTab.class);
        RecyclerView list = list(page);
        // Waits for the page to load its rows, then expects both downloaded videos.
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting v1's row removes its file and leaves one row.
        row(list, video.getTitle()).findViewById(R.id.downloaded_delete).performClick();
        TestApp.idleFor(300);
        assertFalse(file.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- job 10

    @Test
    public void audioLayoutDownloadsTheMp3AndTheAudioPageListsAndDeletesIt() throws Exception {
        Resource mp3 = resource("r4");
        // Builds the audio download control by hand and binds it to the mp3, so the downloader can
        // update it.
        DownloadMp3Layout layout = new DownloadMp3Layout(activity, null);
        layout.setSourceData(mp3);
        Mp3Downloader.getInstance().setLayout(layout, mp3);
        // The click starts the download, and the status reads DOWNLOADING right after it.
        layout.performClick();
        assertEquals(DownloadStatus.DOWNLOADING, Mp3Downloader.getInstance().getDownloadStatus(mp3));
        // Waits until the downloader no longer counts this resource as in progress.
        TestApp.idleUntil(() -> !Mp3Downloader.getInstance().isDownloadingResource(mp3.getResourceId()));
        File file = Mp3Downloader.getInstance().getDownloadFile(mp3);
        assertTrue(file.exists());
        // The file path includes the resource's parent id.
        assertTrue(file.getPath().contains(mp3.getParentId()));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.download_mp3_icon).getVisibility());

        openLeftMenuEntry(activity, R.id.audio);
        AudioDownloadedTab page = page(activity, AudioDownloadedTab.class);
        RecyclerView list = list(page);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Deleting the row removes the file and sets the status back to PENDING.
        row(list, mp3.getTitle()).findViewById(R.id.downloaded_delete).performClick();
        TestApp.idleFor(300);
        assertFalse(file.exists());
        assertEquals(DownloadStatus.PENDING, Mp3Downloader.getInstance().getDownloadStatus(mp3));
    }

    // ---- job 11

    @Test
    public void collectionDownloadsItsVideosAndResourcesThenIsListedAndDeleted() throws Exception {
        // Reports an active Wi-Fi connection before the collection download starts.
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        Tab tab = LVATabUtilities.vidAppTabs.get("c1");
        // Starts the collection download; the wait that follows ends once the stored collection
        // status reads "downloaded".
        CollectionDownloadHelper.confirmAndStartDownload(tab);
        TestApp.idleUntil(() -> DownloadSharePreferences.getInstance().getStatusCollection(tab.getTabId()).equals("downloaded"));
        assertEquals(DownloadStatus.DOWNLOADED, CollectionDownloader.getInstance().getDownloadStatus(tab));
        // Gathers the expected files: the video of each item that is not a collection, plus each
        // pdf or png resource of the tab. Resources of other types are not checked.
        List<File> files = new ArrayList<>();
        for (TabItem item : tab.getItemList())
            if (!item.isCollection() && item.getVideo() != null) files.add(new File(VideoHelper.getUrlDownloadVideo(item.getVideo())));
        if (tab.hasResources())
            for (Resource resource : tab.getResources())
                if (resource.getType().equals("pdf")) files.add(PDFDownloader.getInstance().getDownloadFile(resource));
                else if (resource.getType().equals("png")) files.add(PNGDownloader.getInstance().getDownloadFile(resource));
        // Each file must have content; length() is 0 for a file that does not exist.
        for (File file : files) assertTrue(file + " downloaded", file.length() > 0);

        openLeftMenuEntry(activity, R.id.downloads);
        RecyclerView list = list(page(activity, VideoDownloadTab.class));
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Deleting the collection's row must remove every gathered file and set the collection
        // back to PENDING.
        row(list, tab.getName()).findViewById(R.id.downloaded_delete).performClick();
        TestApp.idleFor(300);
        for (File file : files) assertFalse(file + " deleted", file.exists());
        assertEquals(DownloadStatus.PENDING, CollectionDownloader.getInstance().getDownloadStatus(tab));
    }

    // ---- job 12

    @Test
    public void pdfViewerDownloadsWithProgressShowsAndShares() throws Exception {
        Resource pdf = resource("r1");
        // open only starts the viewer by intent; the test builds the viewer activity from that
        // intent itself.
        PDFViewerActivity.open(activity, pdf);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        View pdfView = viewer.findViewById(R.id.pdfView);
        // Waits until the pdf view is visible; the loading text must end in a percent sign.
        TestApp.idleUntil(() -> pdfView.getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.TextView) viewer.findViewById(R.id.percent_loading)).getText().toString().endsWith("%"));
        assertTrue(PDFDownloader.getInstance().hasDownloaded(pdf));
        // Sharing starts a chooser whose wrapped intent carries the file as EXTRA_STREAM, a
        // content Uri under the app's provider authority.
        viewer.findViewById(R.id.ic_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brideno.core.provider", shared.getAuthority());
    }

    // ---- job 13

    @Test
    public void imageViewerDownloadsThenShowsAndBackCancelsItsOwnDownload() throws Exception {
        Resource png = resource("r2");
        PNGViewer.open(activity, video("v1"), png);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PNGViewer viewer = Robolectric.buildActivity(PNGViewer.class, intent).setup().get();
        View title = viewer.findViewById(R.id.title_loading_image);
        // The loading title turning GONE marks the image as shown, and main_image must then hold a
        // drawable.
        TestApp.idleUntil(() -> title.getVisibility() == View.GONE);
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.main_image)).getDrawable());

        // A second viewer whose download has not run yet: back cancels it, and no file is left.
        String id = intent.getStringExtra(PNGViewer.ID_STORE);
        // Rebuilds the download key from the viewer's stored id and the image URL, then deletes
        // the earlier file so the second viewer has to download again.
        PDFDownloadParam param = new PDFDownloadParam(id, id, png.getFullUrl());
        PNGDownloader.getInstance().deleteDownloaded(param);
        List<Runnable> background = new ArrayList<>();
        // Captures background tasks so the second viewer's download stays queued, holding it at
        // DOWNLOADING.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PNGViewer second = Robolectric.buildActivity(PNGViewer.class, intent).setup().get();
        assertEquals(DownloadStatus.DOWNLOADING, PNGDownloader.getInstance().getDownloadStatus(param));
        // Back cancels before the captured tasks run. Running them afterwards must not revive the
        // download: the status is PENDING and no callback remains under the id.
        second.onBackPressed();
        for (Runnable runnable : background) runnable.run();
        TestApp.idleFor(300);
        assertEquals(DownloadStatus.PENDING, PNGDownloader.getInstance().getDownloadStatus(param));
        assertNull(PNGDownloader.getInstance().getDownloadCallback(id));
    }
}
