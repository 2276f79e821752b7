package com.brideno.core.details_video;

/**
 * Receives the progress of one download, matched by getCallbackId().
 */
public interface DownloadCallback {

    /**
     * Percent done; 3 marks the start.
     */
    void onDownloadProgress(int percent);

    void onCompleted();

    /**
     * The message is already localized.
     */
    void onFailed(String message);

    /**
     * The video or download id this callback listens for; "" for none.
     */
    String getCallbackId();
}
