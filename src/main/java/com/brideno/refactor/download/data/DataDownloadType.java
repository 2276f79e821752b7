/*
 * Kinds of download; LVADownloadManager routes each result by this kind.
 */
package com.brideno.refactor.download.data;

public enum DataDownloadType {
    VIDEO, RESOURCE, COLLECTION
}
