package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;

import java.io.File;

/**
 * Download folders and media URLs. Every download lies under the app's own files folder
 * (files/downloads), which the FileProvider shares.
 */
public class Config {

    public static String getDownloadRoot() {
        return LVATabUtilities.context.getFilesDir() + File.separator + "downloads";
    }

    public static String getBasePathDownloadedImage(String parentId) {
        return getDownloadRoot() + File.separator + "images" + File.separator + parentId;
    }

    public static String getPathStorageDownloadedPdf(String parentId) {
        return getDownloadRoot() + File.separator + "pdf" + File.separator + parentId;
    }

    /**
     * The old folder every audio file shared.
     */
    public static String getOldPathDownloadedMp3() {
        return getDownloadRoot() + File.separator + "mp3";
    }

    public static String getNewPathDownloadedMp3(String parentId) {
        return getDownloadRoot() + File.separator + "audio" + File.separator + parentId;
    }

    /**
     * A folder; the video file in it is named after the video id.
     */
    public static String getNewPathStorageDownloadedVideos(String videoId) {
        return getDownloadRoot() + File.separator + "videos" + File.separator + videoId;
    }

    /**
     * The full path of a video file in the old layout.
     */
    public static String getOldPathStorageDownloadedVideos(String videoId) {
        return getDownloadRoot() + File.separator + videoId + ".mp4";
    }

    /**
     * Thumbnail URLs as given when absolute; relative ones lie in the API's media folder; "" for
     * none.
     */
    public static String getThumbnailURI(String url) {
        return TextUtils.isEmpty(url) ? "" : LVATabUtilities.getUrlPDF(url);
    }

    public static String getUrlMp3(String originalFilename) {
        return IntegrationVidApp.appBaseURL + "media/" + originalFilename;
    }

    public static String getUrlPDF(String originalFilename) {
        return IntegrationVidApp.appBaseURL + "media/" + originalFilename;
    }
}
