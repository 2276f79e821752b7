/*
 * Base for file downloaders. startDownload registers one DownloadFileAsync per download id in a
 * static map and runs it, while subclasses supply the task, the storage folder, the extension and
 * the temp and real file paths. Callbacks sit in a second static map keyed by the same ids, so a
 * screen can attach or detach progress updates independently of the task. An id must be cleared
 * from the task map, through removeDownloadTask or a subclass, before startDownload accepts that
 * id again.
 */
package com.brideno.refactor.download;

import android.os.AsyncTask;

import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the file downloaders. The running tasks and the callbacks are shared by every
 * downloader, keyed by download id.
 */
public abstract class BaseHandleDownloader {

    /**
     * Static and protected, so every downloader subclass shares one id-to-task table.
     */
    protected static final Map<String, DownloadFileAsync> downloadFileAsyncs = new HashMap<>();
    private static final Map<String, DownloadCallback> callbacks = new HashMap<>();

    /**
     * Returns false when a task for this id is already running.
     */
    public boolean startDownload(IParamDownload param) {
        // A second call with an id that is already present returns false without creating a task.
        if (downloadFileAsyncs.get(param.getDownloadId()) != null)
            return false;
        DownloadFileAsync task = getDownloadTask(param);
        // The task is registered before it executes, so a second start for the same id is refused
        // even before the task begins.
        downloadFileAsyncs.put(param.getDownloadId(), task);
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing behind
        // each other on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    public void setDownloadCallback(String id, DownloadCallback callback) {
        callbacks.put(id, callback);
    }

    public DownloadCallback getDownloadCallback(String id) {
        return callbacks.get(id);
    }

    public void removeCallback(String id) {
        callbacks.remove(id);
    }

    public void removeDownloadTask(String id) {
        downloadFileAsyncs.remove(id);
    }

    /**
     * Only builds the path; unlike createFile, it creates no folder.
     */
    protected File getFile(String fileName, String dirPath) {
        return new File(dirPath, fileName);
    }

    protected File createFile(String fileName, String dirPath) {
        File dir = new File(dirPath);
        // Creates the missing folder chain so the caller can open the file for writing.
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, fileName);
    }

    public abstract boolean hasDownloaded(IParamDownload param);

    public abstract DownloadStatus getDownloadStatus(IParamDownload param);

    public abstract boolean deleteDownloaded(IParamDownload param);

    public abstract boolean cancelDownload(IParamDownload param);

    protected abstract DownloadFileAsync getDownloadTask(IParamDownload param);

    public abstract File getDownloadFile(IParamDownload param);

    public abstract File getTempFile(IParamDownload param);

    public abstract File createdRealFile(IParamDownload param);

    public abstract File createdTempFile(IParamDownload param);

    public abstract String getDirStorage(IParamDownload param);

    public abstract String getExtension();
}
