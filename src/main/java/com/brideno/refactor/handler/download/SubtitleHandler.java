/*
 * Downloads subtitle files through a single shared instance built on BaseHandleDownloader. Files
 * go in the directory that getNewPathStorageDownloadedVideos gives for the parent id, named after
 * the last URL segment, and a "temp_" file of the same name holds the partial download. Running
 * tasks live in downloadFileAsyncs, keyed by download id, and each task removes itself on success
 * or error. Status is therefore DOWNLOADING while a task is tracked, otherwise DOWNLOADED if the
 * file exists, otherwise PENDING.
 */
package com.brideno.refactor.handler.download;

import android.text.TextUtils;

import com.brideno.core.File;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.refactor.download.BaseHandleDownloader;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;

/**
 * Downloads a video's subtitle files next to the video, named after the last URL segment.
 */
public class SubtitleHandler extends BaseHandleDownloader {

    private static final SubtitleHandler instance = new SubtitleHandler();

    public static SubtitleHandler getInstance() {
        return instance;
    }

    /**
     * This File is com.brideno.core.File, which is used as an IParamDownload; disk files are
     * written as java.io.File below.
     */
    public void startDownload(File file) {
        super.startDownload(file);
    }

    public void cancelDownload(File file) {
        // Cancelling also removes the temp file and any finished file, so a cancelled subtitle
        // reads as PENDING.
        cancelDownload((IParamDownload) file);
        deleteDownloaded(file);
    }

    public void deleteDownload(File file) {
        deleteDownloaded(file);
    }

    @Override
    public boolean hasDownloaded(IParamDownload param) {
        return getDownloadFile(param).exists();
    }

    @Override
    public DownloadStatus getDownloadStatus(IParamDownload param) {
        // A tracked task takes precedence over an existing file.
        if (downloadFileAsyncs.get(param.getDownloadId()) != null)
            return DownloadStatus.DOWNLOADING;
        return hasDownloaded(param) ? DownloadStatus.DOWNLOADED : DownloadStatus.PENDING;
    }

    @Override
    public boolean deleteDownloaded(IParamDownload param) {
        // The temp file's delete result is ignored; the return value covers only the real file.
        getTempFile(param).delete();
        return getDownloadFile(param).delete();
    }

    @Override
    public boolean cancelDownload(IParamDownload param) {
        DownloadFileAsync task = downloadFileAsyncs.remove(param.getDownloadId());
        // Returns false when no task was tracked for this id; true asks AsyncTask to interrupt the
        // running one.
        return task != null && task.cancel(true);
    }

    @Override
    protected DownloadFileAsync getDownloadTask(IParamDownload param) {
        return new DownloadFileAsync(param) {
            @Override
            protected DownloadCallback getDownloadCallback() {
                // With no callback, subtitle downloads report no progress.
                return null;
            }

            @Override
            public java.io.File getRealFile(IParamDownload param) {
                return createdRealFile(param);
            }

            @Override
            public java.io.File getTempFile(IParamDownload param) {
                return createdTempFile(param);
            }

            @Override
            protected void customPostExecute(String result) {
                // Success and error both drop the task, so the status falls back to whether the
                // file exists.
                removeDownloadTask(param.getDownloadId());
            }

            @Override
            protected void customErrorExecute(String result) {
                removeDownloadTask(param.getDownloadId());
            }
        };
    }

    @Override
    public java.io.File getDownloadFile(IParamDownload param) {
        return getFile(getName(param), getDirStorage(param));
    }

    @Override
    public java.io.File getTempFile(IParamDownload param) {
        return getFile("temp_" + getName(param), getDirStorage(param));
    }

    @Override
    public java.io.File createdRealFile(IParamDownload param) {
        return createFile(getName(param), getDirStorage(param));
    }

    @Override
    public java.io.File createdTempFile(IParamDownload param) {
        return createFile("temp_" + getName(param), getDirStorage(param));
    }

    @Override
    public String getDirStorage(IParamDownload param) {
        return Config.getNewPathStorageDownloadedVideos(param.getParentId());
    }

    @Override
    public String getExtension() {
        return ".vtt";
    }

    /**
     * Uses the last segment of the URL as the file name, so "a/b/en.vtt" becomes "en.vtt". With an
     * empty URL the name becomes downloadId plus ".vtt", as in "42.vtt".
     */
    private String getName(IParamDownload param) {
        String url = param.getUrlPlay();
        if (TextUtils.isEmpty(url))
            return param.getDownloadId() + getExtension();
        String[] parts = url.split("/");
        // split drops trailing empty strings, so "a/b/" yields "b". Any query string stays in the
        // name.
        return parts[parts.length - 1];
    }
}
