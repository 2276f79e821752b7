package com.brideno.core;

/**
 * One card of a Pivotshare carousel; "media" features show a video.
 */
public class Feature {

    private String featureType;
    private String videoId;

    public Feature(String featureType, String videoId) {
        this.featureType = featureType;
        this.videoId = videoId;
    }

    public String getFeatureType() {
        return featureType;
    }

    public String getVideoId() {
        return videoId;
    }
}
