/*
 * Immutable value object that returns the id, parent, URL and kind given to its constructor.
 */
package com.brideno.refactor.download.data;

/**
 * A plain download parameter: id, parent (the storage folder) and URL.
 */
public class ParamDownload implements IParamDownload {

    private final String downloadId;
    private final String parentId;
    private final String url;
    private final DataDownloadType type;

    public ParamDownload(String downloadId, String parentId, String url, DataDownloadType type) {
        this.downloadId = downloadId;
        this.parentId = parentId;
        this.url = url;
        this.type = type;
    }

    @Override
    public String getDownloadId() {
        return downloadId;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getUrlPlay() {
        return url;
    }

    @Override
    public String getTitle() {
        // Always empty, so any title shown for such a download is blank.
        return "";
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        return type;
    }
}
