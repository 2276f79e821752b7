/*
 * Robolectric tests for the download rules, run against an app that TestApp starts before each
 * test and stops after it. The tests reach the downloaders through their singletons (PDF, PNG,
 * mp3, video and collection) and read stored statuses from DownloadSharePreferences. Background
 * work can be held back: holdBackground records AsyncTask work in a list instead of running it,
 * and runBackground drains that list and then idles the main looper, so a test can check state
 * between the start and the end of a download. Network state is switched with
 * DownloadJobsTest.setNetwork, and a connectivity broadcast announces the change to the app.
 */
package com.brideno.refactor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.ParamDownload;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.pdf.PDFDownloadParam;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.download.png.PNGDownloader;
import com.brideno.refactor.download.video.VideoDownloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Issue 7's rules: status order, the mp3 path move, the collection queue, failures, deletes,
 * Wi-Fi-only and offline, file names.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /**
     * Status store shared by the tests; collection and video statuses are kept as strings such as
     * "waiting" and "downloaded".
     */
    DownloadSharePreferences prefs;
    /**
     * Fixture collections; c2 is a sub-collection of c1, so c2 is queued above c1 when c1 is
     * prepared.
     */
    Tab c1, c2;
    /**
     * Fixture videos; v3 is downloaded with c1 alone, and v4 is also held by c2.
     */
    Video v3, v4;
    /**
     * AsyncTask work captured while holdBackground is in effect, in the order it was submitted.
     */
    final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Cleared before start so that getInstance does not reuse an earlier test's collection
        // downloader or its queue.
        CollectionDownloader.instance = null;
        TestApp.start();
        prefs = DownloadSharePreferences.getInstance();
        c1 = LVATabUtilities.vidAppTabs.get("c1");
        c2 = LVATabUtilities.vidAppTabs.get("c2");
        v3 = LVATabUtilities.vidAppVideos.get("v3");
        v4 = LVATabUtilities.vidAppVideos.get("v4");
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /** Downloads run only when runBackground() is called. */
    void holdBackground() {
        // From here on, AsyncTasks are only appended to background and do not run until
        // runBackground is called.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    void runBackground() throws Exception {
        // Work is copied and the list is cleared before running, because a task can submit more
        // work; that work lands in the emptied list and waits for the next call, which is how the
        // root collection's downloads are held back in the sub-collection test.
        List<Runnable> now = new ArrayList<>(background);
        background.clear();
        for (Runnable runnable : now) runnable.run();
        // Lets the main-looper callbacks that the finished tasks posted run before the test checks
        // state.
        TestApp.idleFor(200);
    }

    void waitDownloaded(Tab tab) throws Exception {
        // Polls the stored collection status, so the wait ends once the collection downloader
        // writes "downloaded", not when its individual files finish.
        TestApp.idleUntil(() -> prefs.getStatusCollection(tab.getTabId()).equals("downloaded"));
    }

    @Test
    public void statusComesFromTheRunningTaskThenTheFileThenTheStoredStatus() throws Exception {
        // Checks the order of sources: with no task and no file, the stored status decides,
        // "waiting" reading as DOWNLOADING and "downloaded" as DOWNLOADED; with nothing stored,
        // the result is PENDING.
        Resource pdf = DownloadJobsTest.resource("r1");
        PDFDownloader downloader = PDFDownloader.getInstance();
        assertEquals(DownloadStatus.PENDING, downloader.getDownloadStatus(pdf));
        prefs.addPendingResource(pdf.getResourceId(), "waiting");
        assertEquals(DownloadStatus.DOWNLOADING, downloader.getDownloadStatus(pdf));
        prefs.addPendingResource(pdf.getResourceId(), "downloaded");
        assertEquals(DownloadStatus.DOWNLOADED, downloader.getDownloadStatus(pdf));
        prefs.removeResource(pdf.getResourceId());

        holdBackground();
        assertTrue(downloader.startDownload(pdf));
        // The second start returns false because a task for the same resource is already held, so
        // each resource runs at most one download at a time.
        assertFalse(downloader.startDownload(pdf));
        assertEquals(DownloadStatus.DOWNLOADING, downloader.getDownloadStatus(pdf));
        Resource png = DownloadJobsTest.resource("r2");
        PNGDownloader.getInstance().startDownload(png);
        assertEquals(DownloadStatus.DOWNLOADING, PNGDownloader.getInstance().getDownloadStatus(png));
        runBackground();
        assertTrue(downloader.hasDownloaded(pdf));
        // Once the file exists, a stale "waiting" entry is ignored and the file decides, giving
        // DOWNLOADED.
        prefs.addPendingResource(pdf.getResourceId(), "waiting");
        assertEquals(DownloadStatus.DOWNLOADED, downloader.getDownloadStatus(pdf));
    }

    @Test
    public void anMp3AtTheOldSharedPathMovesToItsParentsFolder() throws Exception {
        Resource mp3 = DownloadJobsTest.resource("r4");
        // Three bytes are written at the old shared path, so the moved file's length proves the
        // content went across.
        File old = new File(Config.getOldPathDownloadedMp3(), mp3.getResourceId() + ".mp3");
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Reading the status is what moves the file; before the call only the old path exists.
        assertEquals(DownloadStatus.DOWNLOADED, Mp3Downloader.getInstance().getDownloadStatus(mp3));
        assertFalse(old.exists());
        File moved = new File(Config.getNewPathDownloadedMp3(mp3.getParentId()), mp3.getResourceId() + ".mp3");
        assertEquals(3, moved.length());
        Mp3Downloader.getInstance().deleteDownloaded(mp3);
        assertFalse(moved.exists());

        // A move that fails (a file takes the new folder's name) leaves the audio in use where it is.
        assertTrue(moved.getParentFile().delete() && moved.getParentFile().createNewFile());
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new byte[]{1, 2, 3});
        }
        // When the move fails, the download file stays at the old path, and the status is still
        // DOWNLOADED.
        assertEquals(old, Mp3Downloader.getInstance().getDownloadFile(mp3));
        assertEquals(DownloadStatus.DOWNLOADED, Mp3Downloader.getInstance().getDownloadStatus(mp3));
    }

    @Test
    public void aFailedMp3DownloadIsUnregistered() throws Exception {
        // The URL points at a file the test server does not serve, so the download fails after it
        // has started.
        PDFDownloadParam missing = new PDFDownloadParam("r9", "p9", IntegrationVidApp.appBaseURL + "media/missing.mp3");
        // startDownload returns true because the failure only shows up later in the background.
        assertTrue(Mp3Downloader.getInstance().startDownload(missing));
        TestApp.idleUntil(() -> !Mp3Downloader.getInstance().isDownloadingResource("r9"));
        // PENDING after the task ends shows the failed download left no stored status behind.
        assertEquals(DownloadStatus.PENDING, Mp3Downloader.getInstance().getDownloadStatus(missing));
    }

    @Test
    public void aSecondVhxDownloadStartedBeforeTheFirstsFileListArrivesStillRuns() throws Exception {
        Video v5 = LVATabUtilities.vidAppVideos.get("v5");
        // v3 is made a VHX video with v5's source id, so both downloads ask for the same file
        // list.
        v3.setDataSource("VHX");
        v3.setSourceId(v5.getSourceId());
        DownloadJobsTest.Recorder second = new DownloadJobsTest.Recorder("v3");
        VideoDownloader.getInstance().setDownloadCallback(second);
        VideoDownloader.getInstance().download(v5);
        // The sleep lets v5's file list come back and wait on the main looper before v3 is
        // started, which is the case under test.
        Thread.sleep(500); // v5's file list arrives and waits on the main looper
        VideoDownloader.getInstance().download(v3);
        TestApp.idleUntil(() -> second.completed || second.failed != null);
        // The failure text, if any, is used as the assertion message.
        assertTrue(second.failed, second.completed);
    }

    @Test
    public void aSubCollectionDownloadsBeforeItsRootWhichCompletesLast() throws Exception {
        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        CollectionDownloader.getInstance().prepareDownload(c1);
        // The queue is a Stack: the top (peek) is c2 and the bottom (firstElement) is c1, so the
        // sub-collection is popped first and the root last.
        Stack<String> queue = CollectionDownloadHelper.getCollectionReadyForDownload();
        assertEquals("c2", queue.peek());
        assertEquals("c1", queue.firstElement());

        holdBackground();
        CollectionDownloader.getInstance().startDownload();
        // With the background held, c2's video v4 is already downloading while c1's own video v3
        // has not started.
        assertEquals(DownloadStatus.DOWNLOADING, PDFDownloader.getInstance().getDownloadStatus(v4));
        assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(v3));
        // The first drain completes c2 only; c1 stays "waiting" because its work is submitted
        // during that drain and goes into the emptied list.
        runBackground();
        assertEquals("downloaded", prefs.getStatusCollection("c2"));
        assertEquals("waiting", prefs.getStatusCollection("c1"));
        assertEquals("downloaded", prefs.getStatusVideo("v4"));
        // The second drain runs c1's own downloads, and only then is the root marked downloaded.
        runBackground();
        assertEquals("downloaded", prefs.getStatusCollection("c1"));
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(v3));
        assertEquals(DownloadStatus.DOWNLOADED, CollectionDownloader.getInstance().getDownloadStatus(c1));
    }

    @Test
    public void aFailedVideoPausesTheCollectionAndRetryResumesIt() throws Exception {
        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Picks the file the default quality setting would download, so swapping its URL makes
        // v3's download fail.
        com.brideno.core.File file = DownloadHelper.getFileFollowQualityFromDefaultDownloadSetting(v3.getFiles().values());
        String url = file.getUrl();
        file.setUrl(IntegrationVidApp.appBaseURL + "media/missing.mp4");
        CollectionDownloadHelper.confirmAndStartDownload(c1);
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LVATabUtilities.context.getString(R.string.error_download_failed), shadowOf(dialog).getTitle().toString());
        // After the failure, the collection stays "waiting" and v3 stays PENDING instead of being
        // marked downloaded.
        assertEquals("waiting", prefs.getStatusCollection("c1"));
        assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(v3));

        // The working URL is restored before Retry is pressed; otherwise the retry would fail
        // again.
        file.setUrl(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitDownloaded(c1);
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(v3));
    }

    @Test
    public void deletingACollectionKeepsWhatAnotherDownloadedCollectionHolds() throws Exception {
        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // c2 is downloaded first so that v4 belongs to a downloaded collection before c1 is
        // deleted.
        CollectionDownloadHelper.confirmAndStartDownload(c2);
        waitDownloaded(c2);
        CollectionDownloadHelper.confirmAndStartDownload(c1);
        waitDownloaded(c1);
        File pdfVideo = new File(VideoHelper.getUrlDownloadVideo(v4));
        File video = new File(VideoHelper.getUrlDownloadVideo(v3));
        assertTrue(pdfVideo.exists() && video.exists());

        CollectionDownloader.getInstance().deleteDownloaded(c1);
        // Gives the deletion time to run before the files are checked.
        TestApp.idleFor(200);
        assertFalse(video.exists());
        // v4 survives because c2, which is still downloaded, holds it; only v3, held by c1 alone,
        // is removed.
        assertTrue(pdfVideo.exists());
        assertEquals(DownloadStatus.DOWNLOADED, CollectionDownloader.getInstance().getDownloadStatus(c2));
        assertEquals(DownloadStatus.PENDING, CollectionDownloader.getInstance().getDownloadStatus(c1));
    }

    @Test
    public void reconnectingAfterACompletedCollectionStartsTheQueuedOneOnce() throws Exception {
        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        CollectionDownloadHelper.confirmAndStartDownload(c2);
        waitDownloaded(c2);
        // With the network off, starting c1 only queues it.
        DownloadJobsTest.setNetwork(0, false);
        CollectionDownloadHelper.confirmAndStartDownload(c1);
        // Held from here on, so the test can count what the reconnect starts.
        holdBackground();
        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        LVATabUtilities.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idleFor(200);
        // Exactly one task shows the reconnect started the queued collection once, not once per
        // listener or per earlier collection.
        assertEquals(1, background.size());
        runBackground();
        assertEquals("downloaded", prefs.getStatusCollection("c1"));
    }

    @Test
    public void offlineAndWifiOnlyDownloadsWaitPendingUntilWifiComesBack() throws Exception {
        String pending = LVATabUtilities.context.getString(R.string.download_toast_pending);
        // Offline: the start shows the pending toast and leaves c2 "waiting".
        DownloadJobsTest.setNetwork(0, false);
        CollectionDownloadHelper.confirmAndStartDownload(c2);
        TestApp.idleFor(200);
        assertEquals(pending, ShadowToast.getTextOfLatestToast());
        assertEquals("waiting", prefs.getStatusCollection("c2"));

        // Back on mobile data with "download via Wi-Fi only" on: still waiting.
        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        LVATabUtilities.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idleFor(200);
        // v4 stays PENDING because the Wi-Fi-only setting blocks mobile data.
        assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(v4));

        // Starting on mobile data with Wi-Fi-only on asks for confirmation first.
        CollectionDownloadHelper.confirmAndStartDownload(c1);
        TestApp.idleFor(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LVATabUtilities.context.getString(R.string.confirm_title_wifi_download_only), shadowOf(dialog).getTitle().toString());
        // Confirming still only queues c1 with the pending toast while Wi-Fi is down.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleFor(200);
        assertEquals(pending, ShadowToast.getTextOfLatestToast());
        assertEquals("waiting", prefs.getStatusCollection("c1"));

        DownloadJobsTest.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        LVATabUtilities.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both queued collections finish once Wi-Fi returns and is broadcast.
        waitDownloaded(c1);
        waitDownloaded(c2);
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(v3));
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(v4));
    }

    @Test
    public void fileNamesComeFromTheUrlForDocumentsAndImagesAndFromTheIdForAudio() {
        // Documents keep the last URL segment, query string included ("guide.pdf?t=1"), and the
        // temp file adds a "temp_" prefix.
        PDFDownloadParam guide = new PDFDownloadParam("r9", "p9", "http://host/docs/guide.pdf?t=1");
        assertEquals("guide.pdf?t=1", PDFDownloader.getInstance().getDownloadFile(guide).getName());
        assertEquals("temp_guide.pdf?t=1", PDFDownloader.getInstance().getTempFile(guide).getName());
        // A URL with a trailing slash takes the last non-empty segment, "docs".
        assertEquals("docs", PNGDownloader.getInstance().getDownloadFile(new PDFDownloadParam("r9", "p9", "http://host/docs/")).getName());
        // A relative path gives "c.png" under the image folder of parent p9.
        assertEquals(new File(Config.getBasePathDownloadedImage("p9"), "c.png"),
                PNGDownloader.getInstance().getDownloadFile(new PDFDownloadParam("r9", "p9", "a/b/c.png")));
        // Audio ignores the URL and is named from the resource id, "r9.mp3", under the parent's
        // mp3 folder.
        assertEquals(new File(Config.getNewPathDownloadedMp3("p9"), "r9.mp3"),
                Mp3Downloader.getInstance().getDownloadFile(new PDFDownloadParam("r9", "p9", "x/y.mp3")));
    }

    @Test
    public void pdfViewerFailureDialogClosesItWhileTheOfflineDialogKeepsItOpen() throws Exception {
        // Opens the viewer on a PDF the server does not have, so the download fails.
        Intent intent = new Intent(LVATabUtilities.context, PDFViewerActivity.class)
                .putExtra(PDFViewerActivity.URL_DOWNLOAD_PDF_FILE, IntegrationVidApp.appBaseURL + "media/missing.pdf")
                .putExtra(PDFViewerActivity.PARENT_ID, "v1").putExtra(PDFViewerActivity.RESOURCE_ID, "r404");
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        // The failure dialog appears only after the download has run, so the test waits for it.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idleFor(100);
        // The negative button on the failure dialog closes the viewer, and nothing is recorded as
        // downloaded.
        assertTrue(viewer.isFinishing());
        assertFalse(PDFDownloader.getInstance().hasDownloaded(new ParamDownload("r404", "v1", intent.getStringExtra(PDFViewerActivity.URL_DOWNLOAD_PDF_FILE), null)));

        DownloadJobsTest.setNetwork(0, false);
        // Offline, the dialog is already showing right after setup, with no idling.
        PDFViewerActivity offline = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idleFor(100);
        assertFalse(dialog.isShowing());
        // The offline dialog's negative button dismisses only the dialog, and the viewer stays
        // open.
        assertFalse(offline.isFinishing());
    }
}
