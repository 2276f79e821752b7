/*
 * Manages PNG image downloads through one shared instance, built on the common download handler.
 * Each image is stored in a folder chosen by the parameter's parent id, under the last path
 * segment of its URL. Download status is worked out in order from three places: a running task in
 * downloadFileAsyncs, a finished file on disk, and a status string in DownloadSharePreferences.
 * PNGTask creates its files through this class and removes itself from the task map when it ends.
 * PNGViewer registers callbacks here and starts or cancels downloads.
 */
package com.brideno.refactor.download.png;

import android.text.TextUtils;

import com.brideno.helper.Config;
import com.brideno.refactor.download.BaseHandleDownloader;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

public class PNGDownloader extends BaseHandleDownloader {

    /**
     * Eagerly created singleton, so PNGTask and PNGViewer always use the same task map and
     * callback registry.
     */
    private static final PNGDownloader instance = new PNGDownloader();

    public static PNGDownloader getInstance() {
        return instance;
    }

    @Override
    public boolean hasDownloaded(IParamDownload param) {
        File download = getDownloadFile(param);
        return download != null && download.exists();
    }

    @Override
    public DownloadStatus getDownloadStatus(IParamDownload param) {
        // A live task wins over everything else, so a partly written file is never reported as
        // DOWNLOADED.
        DownloadFileAsync task = downloadFileAsyncs.get(param.getDownloadId());
        if (task != null) return DownloadStatus.DOWNLOADING;
        if (hasDownloaded(param)) {
            return DownloadStatus.DOWNLOADED;
        }
        String status = DownloadSharePreferences.getInstance()
                .getStatusResource(param.getDownloadId());
        // A stored "waiting" status counts as DOWNLOADING even when no task is running. Any other
        // non-empty status counts as DOWNLOADED, and no status at all means PENDING.
        if (!TextUtils.isEmpty(status)) {
            if (status.equals("waiting")) {
                return DownloadStatus.DOWNLOADING;
            } else {
                return DownloadStatus.DOWNLOADED;
            }
        }
        return DownloadStatus.PENDING;
    }

    @Override
    public boolean deleteDownloaded(IParamDownload param) {

        if (param == null) return false;
        File download = getDownloadFile(param);
        // The saved status is cleared and the cancel event is fired before the file is deleted.
        // The method returns false when no file exists at the path.
        DownloadSharePreferences.getInstance().removeResource(param.getDownloadId());
        LVADownloadManager.getInstance().triggerDownloadCanceled(param);
        return download.exists() && download.delete();
    }

    @Override
    protected DownloadFileAsync getDownloadTask(IParamDownload param) {
        return new PNGTask(param);
    }

    @Override
    public boolean cancelDownload(IParamDownload param) {
        DownloadFileAsync task = downloadFileAsyncs.get(param.getDownloadId());
        // A task that is already cancelled stays in the map. The method returns true whether or
        // not a task was found.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            downloadFileAsyncs.remove(param.getDownloadId());
        }
        return true;
    }

    @Override
    public File getDownloadFile(IParamDownload param) {
        return getFile(getRealNameFile(param.getUrlPlay()), getDirStorage(param));
    }

    /**
     * Resolves the same real-name path as getDownloadFile; only createdTempFile uses the "temp_"
     * prefix.
     */
    @Override
    public File getTempFile(IParamDownload param) {
        return getFile(getRealNameFile(param.getUrlPlay()), getDirStorage(param));
    }

    @Override
    public File createdRealFile(IParamDownload param) {
        return createFile(getRealNameFile(param.getUrlPlay()), getDirStorage(param));
    }

    @Override
    public File createdTempFile(IParamDownload param) {
        return createFile(getTempNameFile(param.getUrlPlay()), getDirStorage(param));
    }

    @Override
    public String getDirStorage(IParamDownload param) {
        return Config.getBasePathDownloadedImage(param.getParentId());
    }

    /**
     * The name is the text after the last "/", for example "x/y/pic.png" gives "temp_pic.png".
     * String.split drops trailing empty pieces, so "x/y/" gives "temp_y". A null or empty URL
     * gives "".
     */
    private String getTempNameFile(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String[] urlparts = url.split("/");
        return "temp_" + urlparts[urlparts.length - 1];
    }

    /**
     * Same split as getTempNameFile without the prefix, so "x/y/pic.png" gives "pic.png".
     */
    private String getRealNameFile(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String[] urlparts = url.split("/");
        return urlparts[urlparts.length - 1];
    }

    @Override
    public String getExtension() {
        return ".png";
    }
}
