/*
 * Holds one chapter mark of a video, filled through its setters.
 */
package com.brideno.core;

/**
 * One chapter mark of a video.
 */
public class Chapter {

    private String chapterId;
    private String appId;
    private String videoId;
    private String title;
    /**
     * Kept as text, like the position below, in whatever form the data gives it.
     */
    private String videoEntryTime;
    private String position;

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoEntryTime(String videoEntryTime) {
        this.videoEntryTime = videoEntryTime;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
