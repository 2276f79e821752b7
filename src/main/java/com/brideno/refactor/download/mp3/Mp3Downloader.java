/*
 * Tracks MP3 downloads by download id and maps each id to its on-screen DownloadMp3Layout so the
 * view's state can be set. Status is judged in a fixed order: first a running task in the
 * inherited downloadFileAsyncs map, then the file on disk, then the status stored in
 * DownloadSharePreferences. Files are named "<id>.mp3" and "<id>_temp" in one shared folder.
 * getInstance hands out a Mp3DownloaderAdapter, whose overrides store files per parent id and move
 * any file found in the old folder.
 */
package com.brideno.refactor.download.mp3;

import android.text.TextUtils;

import com.brideno.audio.DownloadMp3Layout;
import com.brideno.helper.Config;
import com.brideno.refactor.download.BaseHandleDownloader;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Mp3Downloader extends BaseHandleDownloader {

    private final static String TAG = "Mp3Downloader";
    private static Mp3Downloader instance;

    /**
     * Builds the instance on the first call and returns that same one afterwards, so Mp3Task and
     * other callers share one layout map and one task map.
     */
    public static Mp3Downloader getInstance() {
        if (instance == null) {
            instance = new Mp3DownloaderAdapter();
        }
        return instance;
    }

    public void setLayout(DownloadMp3Layout layout, IParamDownload paramDownload) {
        if (mp3LayoutMaps == null)
            mp3LayoutMaps = new HashMap<>();
        // A second layout for the same id replaces the first, so only the latest view is updated.
        mp3LayoutMaps.put(paramDownload.getDownloadId(), layout);
        updateStatusLayout(layout, paramDownload);
    }

    public DownloadMp3Layout getLayout(String lessonId) {
        return mp3LayoutMaps != null ? mp3LayoutMaps.get(lessonId) : null;
    }

    public boolean isDownloadingResource(String idResource) {
        return downloadFileAsyncs.get(idResource) != null;
    }

    private void updateStatusLayout(DownloadMp3Layout layout, IParamDownload paramDownload) {
        DownloadFileAsync task = downloadFileAsyncs.get(paramDownload.getDownloadId());
        // Completed is shown only while no task for the id runs; with a task running, the view
        // shows downloading even if the file exists.
        if (getDownloadFile(paramDownload).exists() && task == null)
            layout.updateCompleted();
        else if (task != null)
            layout.updateDownloading();
        else {
            // A stored "waiting" status means the download is queued
            String statusDownloading = DownloadSharePreferences.getInstance().getStatusResource(paramDownload.getDownloadId());
            // TextUtils.isEmpty also covers null; any other stored value shows pending.
            if (!TextUtils.isEmpty(statusDownloading) && statusDownloading.equals("waiting"))
                layout.updateDownloading();
            else
                layout.updatePending();
        }
    }


    /**
     * Maps download id to view; it is created by setLayout, so readers check it for null.
     */
    private Map<String, DownloadMp3Layout> mp3LayoutMaps;


    @Override
    protected DownloadFileAsync getDownloadTask(IParamDownload paramDownload) {
        return new Mp3Task(paramDownload);
    }

    public void resetLayout(String lessonId) {
        if (mp3LayoutMaps != null)
            mp3LayoutMaps.remove(lessonId);
    }

    @Override
    public boolean hasDownloaded(IParamDownload paramDownload) {
        File file = getDownloadFile(paramDownload);
        return file != null && file.exists();
    }

    @Override
    public DownloadStatus getDownloadStatus(IParamDownload paramDownload) {
        DownloadFileAsync task = downloadFileAsyncs.get(paramDownload.getDownloadId());
        if (task != null)
            return DownloadStatus.DOWNLOADING;
        else if (hasDownloaded(paramDownload))
            return DownloadStatus.DOWNLOADED;
        else {
            String status = DownloadSharePreferences.getInstance().getStatusResource(paramDownload.getDownloadId());
            // Unlike updateStatusLayout, any non-empty stored status other than "waiting" counts
            // as downloaded even though no file was found.
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("waiting"))
                    return DownloadStatus.DOWNLOADING;
                else
                    return DownloadStatus.DOWNLOADED;
            } else
                return DownloadStatus.PENDING;
        }
    }

    @Override
    public boolean deleteDownloaded(IParamDownload paramDownload) {
        // Removes the final and temp files, ignores whether each delete succeeds, and always
        // returns true.
        File realFile = getDownloadFile(paramDownload);
        if (realFile.exists()) {
            realFile.delete();
        }
        File tempFile = getTempFile(paramDownload);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        return true;
    }

    @Override
    public boolean cancelDownload(IParamDownload paramDownload) {
        if (paramDownload == null)
            return false;

        // A running task is cancelled with interruption and dropped from the map, so status stops
        // reporting downloading; its files are then deleted. On the adapter instance, that delete
        // also sets any layout to pending.
        DownloadFileAsync downloadFileAsync = downloadFileAsyncs.get(paramDownload.getDownloadId());
        if (downloadFileAsync != null) {
            if (!downloadFileAsync.isCancelled())
                downloadFileAsync.cancel(true);
            downloadFileAsyncs.remove(paramDownload.getDownloadId());
            deleteDownloaded(paramDownload);
        }

        // Runs even when there is no task, so a queued "waiting" entry is cleared and the manager
        // hears of the cancel.
        DownloadSharePreferences.getInstance().removeResource(paramDownload.getDownloadId());
        LVADownloadManager.getInstance().triggerDownloadCanceled(paramDownload);
        return true;
    }

    @Override
    public File getDownloadFile(IParamDownload info) {
        return getFile(info.getDownloadId() + getExtension(), getDirStorage(info));
    }

    @Override
    public File getTempFile(IParamDownload info) {
        return getFile(info.getDownloadId() + "_temp", getDirStorage(info));
    }

    @Override
    public File createdRealFile(IParamDownload info) {
        return createFile(info.getDownloadId() + getExtension(), getDirStorage(info));
    }

    @Override
    public File createdTempFile(IParamDownload info) {
        return createFile(info.getDownloadId() + "_temp", getDirStorage(info));
    }

    @Override
    public String getDirStorage(IParamDownload info) {
        // Ignores the parameter, so every MP3 shares the old folder here; RefactorMp3Downloader
        // overrides this with a per-parent path.
        return Config.getOldPathDownloadedMp3();
    }

    @Override
    public String getExtension() {
        return ".mp3";
    }


}
