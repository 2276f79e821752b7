/*
 * Describes one file of a video and lets it be downloaded and played through IParamDownload. The
 * Gson annotations map the API's keys onto the fields, so the video list and the VHX files API
 * fill the same class. The file id is its download id, and the video id is its parent, which ties
 * each download to its video.
 */
package com.brideno.core;

import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.IParamDownload;
import com.google.gson.annotations.SerializedName;

/**
 * One file of a video (a quality of the video itself, or a subtitle). Read from the video list and,
 * for VHX videos, from the files API, whose keys are the same.
 */
public class File implements IParamDownload {

    /**
     * Gson fills each field from the key named in its annotation, whichever of the two sources
     * sent it.
     */
    @SerializedName("VideoFileId")
    private String videoFileId;
    @SerializedName("OriginalFilename")
    private String originalFilename;
    @SerializedName("VideoId")
    private String videoId;
    @SerializedName("Type")
    private String type;
    @SerializedName("URL")
    private String url;
    /**
     * Kept as the text the API sends; it is not parsed here.
     */
    @SerializedName("Size")
    private String size;
    @SerializedName("LanguageDisplayName")
    private String languageDisplayName;
    @SerializedName("LanguageCode")
    private String languageCode;

    public void setVideoFileId(String videoFileId) {
        this.videoFileId = videoFileId;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The URL a direct (non-VHX) download fetches.
     */
    public String getDownloadFileUrl() {
        // The same URL as getUrl() and getUrlPlay(); a direct download and playback use one
        // address.
        return url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setLanguageDisplayName(String languageDisplayName) {
        this.languageDisplayName = languageDisplayName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String getDownloadId() {
        // Downloads of this file are identified by its file id.
        return videoFileId;
    }

    @Override
    public String getParentId() {
        // The parent is the video the file belongs to.
        return videoId;
    }

    @Override
    public String getUrlPlay() {
        return url;
    }

    @Override
    public String getTitle() {
        // The language display name serves as the title, which fits subtitle files.
        return languageDisplayName;
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        // Every file is downloaded as a RESOURCE.
        return DataDownloadType.RESOURCE;
    }
}
