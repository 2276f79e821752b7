/*
 * Robolectric tests, with no app started, of how API settings load, where download paths resolve
 * and how media URLs are built from the base URL. The static settings are cleared before and after
 * each case, so values set here or filled in by loadSettings never carry into another case.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brideno.helper.Config;
import com.brideno.refactor.download.data.ParamDownload;
import com.brideno.refactor.download.pdf.PDFDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The API settings, the download folders (app storage, shareable through the FileProvider) and the
 * media URLs.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ConfigAndSettingsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static context is pointed at the test application so the helpers under test that use
        // it have one.
        LVATabUtilities.context = context;
        clearSettings();
    }

    @After
    public void clearSettings() {
        IntegrationVidApp.appBaseURL = null;
        IntegrationVidApp.appKey = null;
        IntegrationVidApp.PROD = null;
        LVATabUtilities.appId = null;
        LVATabUtilities.dataSource = null;
        IntegrationVHX.apiKey = null;
    }

    @Test
    public void settingsComeFromResourcesUnlessAlreadySet() {
        IntegrationVidApp.loadSettings(context);
        // With nothing set beforehand, every value comes from the app's resources.
        assertEquals("http://127.0.0.1:8080/", IntegrationVidApp.appBaseURL);
        assertEquals(context.getString(R.string.setting_app_id), LVATabUtilities.getAppId());
        assertEquals("VidApp", LVATabUtilities.getDataSource());
        assertEquals(context.getString(R.string.setting_app_key), IntegrationVidApp.appKey);
        // The VHX header is HTTP Basic auth: Base64 of the API key followed by a colon (empty
        // password), without line wrapping.
        assertEquals("Basic " + android.util.Base64.encodeToString((context.getString(R.string.setting_vhx_api_key) + ":").getBytes(),
                android.util.Base64.NO_WRAP), IntegrationVHX.getVHXHttpBasicAuthCredentials());

        // A stand-in started on another port is set first and kept.
        IntegrationVidApp.appBaseURL = "http://127.0.0.1:40123/";
        LVATabUtilities.appId = "OtherApp";
        IntegrationVidApp.loadSettings(context);
        // Values set before loadSettings survive it, and only unset ones are filled.
        assertEquals("http://127.0.0.1:40123/", IntegrationVidApp.appBaseURL);
        assertEquals("OtherApp", LVATabUtilities.getAppId());
        // The PDF URL is base URL plus "media/" plus the name, e.g. base on port 40123 and "a.pdf"
        // give that base followed by "media/a.pdf".
        assertEquals("http://127.0.0.1:40123/media/a.pdf", Config.getUrlPDF("a.pdf"));
    }

    @Test
    public void downloadFoldersLieInAppStorageSharedByTheFileProvider() throws Exception {
        String files = context.getFilesDir().getCanonicalPath();
        String[] dirs = {
                Config.getBasePathDownloadedImage("t1"),
                Config.getPathStorageDownloadedPdf("t1"),
                Config.getOldPathDownloadedMp3(),
                Config.getNewPathDownloadedMp3("t1"),
                Config.getNewPathStorageDownloadedVideos("v1"),
        };
        for (String dir : dirs) {
            File file = new File(dir, "f.bin");
            // Each path must resolve inside the app's files directory, and the FileProvider must
            // map it, since getUriForFile throws IllegalArgumentException for a path it does not
            // cover.
            assertTrue(file.getCanonicalPath().startsWith(files + File.separator));
            Uri uri = FileProvider.getUriForFile(context, "com.brideno.core.provider", file);
            assertEquals("com.brideno.core.provider", uri.getAuthority());
        }
        // Each parent has its own folder, and the two audio layouts differ.
        assertFalse(Config.getPathStorageDownloadedPdf("t1").equals(Config.getPathStorageDownloadedPdf("t2")));
        // The old mp3 folder differs from the parent of the new per-resource path.
        assertFalse(Config.getOldPathDownloadedMp3().equals(new File(Config.getNewPathDownloadedMp3("t1")).getParent()));
        // The old video path is a file, the new one a folder holding the file named after the video.
        File oldVideo = new File(Config.getOldPathStorageDownloadedVideos("v1"));
        assertTrue(oldVideo.getCanonicalPath().startsWith(files + File.separator));
        // The old video path must not fall under the new video folder.
        assertFalse(oldVideo.getPath().startsWith(Config.getNewPathStorageDownloadedVideos("v1")));

        // Deleting all downloads empties every folder.
        for (String dir : dirs) {
            // Creates every folder and one file in each, so the delete has something to remove.
            new File(dir).mkdirs();
            new FileOutputStream(new File(dir, "f.bin")).close();
        }
        Utilities.deleteAllDownload();
        for (String dir : dirs) {
            assertFalse(new File(dir, "f.bin").exists());
        }
        // Deleting downloads must leave the files directory itself in place.
        assertTrue(context.getFilesDir().exists());
    }

    @Test
    public void mediaUrlsAreCompletedAndTheViewerFindsWhatACollectionDownloadStored() {
        IntegrationVidApp.appBaseURL = "http://127.0.0.1:40123/";
        assertEquals("http://127.0.0.1:40123/media/talk.mp3", Config.getUrlMp3("talk.mp3"));
        assertEquals("http://127.0.0.1:40123/media/guide.pdf", LVATabUtilities.getUrlPDF("guide.pdf"));
        // An absolute URL passes through unchanged; only a bare name is completed with base URL
        // and "media/".
        assertEquals("https://cdn.example.org/x/guide.pdf", LVATabUtilities.getUrlPDF("https://cdn.example.org/x/guide.pdf"));
        // An empty name stays empty instead of becoming the bare media folder URL.
        assertEquals("", Config.getThumbnailURI(""));
        assertEquals("http://127.0.0.1:40123/media/thumb.png", Config.getThumbnailURI("thumb.png"));

        // A PDF video downloads from the same URL the PDF viewer opens.
        Video video = new Video();
        video.setVideoId("v9");
        video.setOriginalFilename("workbook.pdf");
        // The play URL of a video whose original file is a PDF equals the PDF URL of that file
        // name.
        assertEquals(Config.getUrlPDF("workbook.pdf"), video.getUrlPlay());

        // A resource stored by a collection download lands where the PDF viewer looks for it.
        for (String url : new String[]{"guide.pdf", "http://127.0.0.1:40123/media/guide.pdf"}) {
            Resource resource = new Resource();
            resource.setResourceId("r1");
            resource.setParentId("t1");
            resource.setUrl(url);
            File stored = PDFDownloader.getInstance().getDownloadFile(resource);
            File looked = PDFDownloader.getInstance().getDownloadFile(
                    new ParamDownload("r1", "t1", LVATabUtilities.getUrlPDF(resource.getUrl()), null));
            assertEquals(looked, stored);
            assertEquals(resource.getFullUrl(), resource.getUrlPlay());
        }
    }
}
