/*
 * Holds the id, parent id and URL of one PDF download for the IParamDownload interface;
 * PDFDownloader takes the file name from the URL and the folder from the parent id.
 */
package com.brideno.refactor.download.pdf;

import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.IParamDownload;

public class PDFDownloadParam implements IParamDownload {

    private String id;
    private String parentId;
    private String url;

    public PDFDownloadParam(String id, String parentId, String url) {
        this.id = id;
        this.parentId = parentId;
        this.url = url;
    }

    @Override
    public String getDownloadId() {
        return this.id;
    }

    @Override
    public String getParentId() {
        return this.parentId;
    }

    @Override
    public String getUrlPlay() {
        return this.url;
    }

    @Override
    public String getTitle() {
        // PDFs carry no title, so this is always empty.
        return "";
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        return DataDownloadType.RESOURCE;
    }
}
