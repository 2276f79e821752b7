/*
 * Manages PDF downloads through one eagerly created instance, keeping running tasks in the
 * inherited map keyed by download id. Files are named from the last segment of the URL and placed
 * in a folder picked by the parent id, with a "temp_" prefix for the partial file. Status comes
 * first from a running task, then from the file, then from the stored preference status. Deleting
 * clears the file and the stored status and reports a cancel to LVADownloadManager, while
 * cancelDownload only stops and forgets the task.
 */
package com.brideno.refactor.download.pdf;

import android.text.TextUtils;

import com.brideno.helper.Config;
import com.brideno.refactor.download.BaseHandleDownloader;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

public class PDFDownloader extends BaseHandleDownloader {

    private static final PDFDownloader instance = new PDFDownloader();

    public static PDFDownloader getInstance() {
        return instance;
    }

    @Override
    public boolean hasDownloaded(IParamDownload paramDownload) {
        File file = getDownloadFile(paramDownload);
        return file.exists();
    }

    @Override
    public DownloadStatus getDownloadStatus(IParamDownload paramDownload) {
        // A non-empty stored status other than "waiting" counts as downloaded even with no file;
        // null or empty gives PENDING.
        DownloadFileAsync task = downloadFileAsyncs.get(paramDownload.getDownloadId());
        if (task != null)
            return DownloadStatus.DOWNLOADING;
        else if (hasDownloaded(paramDownload))
            return DownloadStatus.DOWNLOADED;
        else {
            String status = DownloadSharePreferences.getInstance().getStatusResource(paramDownload.getDownloadId());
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
        if (paramDownload == null)
            return false;
        // Deletes the final file, then clears the stored status and tells the manager the download
        // was cancelled; false is returned in every case.
        File file = getDownloadFile(paramDownload);
        if (file.exists())
            file.delete();
        DownloadSharePreferences.getInstance().removeResource(paramDownload.getDownloadId());
        LVADownloadManager.getInstance().triggerDownloadCanceled(paramDownload);
        return false;
    }

    @Override
    protected DownloadFileAsync getDownloadTask(IParamDownload paramDownload) {
        return new PDFDownloadTask(paramDownload);
    }


    @Override
    public boolean cancelDownload(IParamDownload paramDownload) {
        // Stops the task with interruption and drops it from the map; files, stored status and the
        // manager are left as they are, and the result is always false.
        DownloadFileAsync downloadFileAsync = downloadFileAsyncs.get(paramDownload.getDownloadId());
        if (downloadFileAsync != null) {
            if (!downloadFileAsync.isCancelled())
                downloadFileAsync.cancel(true);
            downloadFileAsyncs.remove(paramDownload.getDownloadId());
        }
        return false;
    }

    @Override
    public File getDownloadFile(IParamDownload paramDownload) {
        return getFile(getRealNameFile(paramDownload.getUrlPlay()), getDirStorage(paramDownload));
    }

    @Override
    public File getTempFile(IParamDownload paramDownload) {
        return getFile(getTempNameFile(paramDownload.getUrlPlay()), getDirStorage(paramDownload));
    }

    @Override
    public File createdRealFile(IParamDownload paramDownload) {
        return createFile(getRealNameFile(paramDownload.getUrlPlay()), getDirStorage(paramDownload));
    }

    @Override
    public File createdTempFile(IParamDownload paramDownload) {
        return createFile(getTempNameFile(paramDownload.getUrlPlay()), getDirStorage(paramDownload));
    }

    @Override
    public String getDirStorage(IParamDownload paramDownload) {
        return Config.getPathStorageDownloadedPdf(paramDownload.getParentId());
    }

    @Override
    public String getExtension() {
        // Not used for file names in this class, since those come from the URL.
        return ".pdf";
    }


    // File names are taken from the last segment of the download URL
    private String getTempNameFile(String urlDownload) {
        // A null or empty URL gives an empty name.
        if (TextUtils.isEmpty(urlDownload))
            return "";
        // split drops trailing empty strings, so ".../docs/a.pdf" gives "a.pdf" (temp
        // "temp_a.pdf") and ".../docs/" gives "docs"; a query string stays part of the name.
        String[] urlParts = urlDownload.split("/");
        return "temp_" + urlParts[urlParts.length - 1];
    }

    private String getRealNameFile(String urlDownload) {
        if (TextUtils.isEmpty(urlDownload))
            return "";
        String[] urlParts = urlDownload.split("/");
        return urlParts[urlParts.length - 1];
    }


}
