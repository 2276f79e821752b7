/*
 * Carries a video map and a list of preview item strings together as one value; both final fields
 * are set once in the constructor and returned as the same objects, not copies.
 */
package com.brideno.refactor.usecase.data;

import com.brideno.core.Video;

import java.util.ArrayList;
import java.util.Map;

public class GettingVideoData {

    private final Map<String, Video> vidAppVideos;
    private final ArrayList<String> previewItems;

    public GettingVideoData(Map<String, Video> vidAppVideos, ArrayList<String> previewItems) {
        this.vidAppVideos = vidAppVideos;
        this.previewItems = previewItems;
    }

    public Map<String, Video> getVidAppVideos() {
        return vidAppVideos;
    }

    public ArrayList<String> getPreviewItems() {
        return previewItems;
    }
}
