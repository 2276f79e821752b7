/*
 * States a downloader reports for one item through getDownloadStatus.
 */
package com.brideno.refactor.download.data;

public enum DownloadStatus {
    PENDING, DOWNLOADING, DOWNLOADED, UNKNOWN
}
