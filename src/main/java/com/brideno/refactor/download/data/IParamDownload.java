package com.brideno.refactor.download.data;

/**
 * What a downloader needs to know about one downloadable thing: its id, the id of the tab or video
 * that owns it (the storage folder), the URL it is fetched from, its title and its kind.
 */
public interface IParamDownload {

    String getDownloadId();

    String getParentId();

    String getUrlPlay();

    String getTitle();

    DataDownloadType getDataDownloadType();
}
