package com.brideno.refactor.download.data;

import java.util.Set;

/**
 * The collections and videos that a delete may remove.
 */
public class DeleteDownloadInfo {
    public Set<String> tabIds;
    public Set<String> videoIds;

    public DeleteDownloadInfo(Set<String> tabIds, Set<String> videoIds) {
        this.tabIds = tabIds;
        this.videoIds = videoIds;
    }
}
