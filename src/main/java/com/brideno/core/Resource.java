package com.brideno.core;

import com.brideno.audio.IAudio;
import com.brideno.refactor.download.data.DataDownloadType;

/**
 * An attachment of a tab or video (pdf, mp3, png, jpg, doc, epub, zip, ...). Its download id is the
 * resource id and its files lie in the folder of its parent; audio resources play through
 * AudioPlayerImpl.
 */
public class Resource implements IAudio {

    private String originalUrl;
    private String parentId;
    private String parentType;
    private String resourceId;
    private String title;
    private String type;
    private String url;
    private String urlImage;

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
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
     * The absolute URL of the file: a relative url is taken from the API's media folder.
     */
    public String getFullUrl() {
        return LVATabUtilities.getUrlPDF(url);
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    @Override
    public String getDownloadId() {
        return resourceId;
    }

    /**
     * The same URL the viewers download from, so a file fetched by a collection download is found
     * by them.
     */
    @Override
    public String getUrlPlay() {
        return getFullUrl();
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        return DataDownloadType.RESOURCE;
    }
}
