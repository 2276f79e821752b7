/*
 * Runs a single PNG download by plugging PNGDownloader into the generic async download task. It
 * gets its callback and its real and temporary files from that singleton. On success or error it
 * removes itself from the downloader's task map, so getDownloadStatus stops reporting it as
 * running.
 */
package com.brideno.refactor.download.png;

import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

class PNGTask extends DownloadFileAsync {

    public PNGTask(IParamDownload param) {
        super(param);
    }

    @Override
    protected DownloadCallback getDownloadCallback() {
        // With no parameter, the callback is looked up under the empty id.
        return PNGDownloader.getInstance().getDownloadCallback(getParam() != null ? getParam().getDownloadId() : "");
    }

    @Override
    public File getRealFile(IParamDownload param) {
        return PNGDownloader.getInstance().createdRealFile(param);
    }

    @Override
    public File getTempFile(IParamDownload param) {
        return PNGDownloader.getInstance().createdTempFile(param);
    }

    @Override
    protected void customPostExecute(String message) {
        // Removing the entry lets a later startDownload for the same id create a new task.
        if (getParam() != null) PNGDownloader.getInstance().removeDownloadTask(getParam().getDownloadId());
    }

    @Override
    protected void customErrorExecute(String message) {
        if (getParam() != null) PNGDownloader.getInstance().removeDownloadTask(getParam().getDownloadId());
    }
}
