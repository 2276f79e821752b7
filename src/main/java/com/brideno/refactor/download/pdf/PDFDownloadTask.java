/*
 * Downloads one PDF, creating its files through the PDFDownloader singleton and reporting through
 * the callback that downloader holds for the same download id. When the download ends, whether it
 * succeeds or fails, the task only drops itself from the task map.
 */
package com.brideno.refactor.download.pdf;

import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

public class PDFDownloadTask extends DownloadFileAsync {


    PDFDownloadTask(IParamDownload param) {
        super(param);
    }

    @Override
    protected DownloadCallback getDownloadCallback() {
        // With no param, the lookup uses an empty id.
        return PDFDownloader.getInstance().getDownloadCallback(getParam() != null ? getParam().getDownloadId() : "");
    }

    @Override
    public File getRealFile(IParamDownload paramDownload) {
        return PDFDownloader.getInstance().createdRealFile(paramDownload);
    }

    @Override
    public File getTempFile(IParamDownload paramDownload) {
       return PDFDownloader.getInstance().createdTempFile(paramDownload);
    }

    @Override
    protected void customPostExecute(String result) {
        // Both outcomes remove the task, so status reads fall back to the file on disk.
        if (getParam() != null)
            PDFDownloader.getInstance().removeDownloadTask(getParam().getDownloadId());
    }

    @Override
    protected void customErrorExecute(String result) {
        if (getParam() != null)
            PDFDownloader.getInstance().removeDownloadTask(getParam().getDownloadId());
    }
}
