package com.brideno.refactor.search;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.react.nativeModule.NativeComponentHelper;

import java.util.Map;

/**
 * Searches the loaded catalogue for the search screen.
 */
public class SearchHelper {

    /**
     * The map is {SearchTerm: text}; null when the term is missing or blank.
     */
    public static SearchParam getSearchParam(ReadableMap searchTerm) {
        if (searchTerm == null || !searchTerm.hasKey("SearchTerm")) return null;
        String term = searchTerm.getString("SearchTerm");
        if (term == null || term.trim().isEmpty()) return null;
        return new SearchParam(term.trim().toLowerCase());
    }

    /**
     * [0] the accessible, non-header videos whose title or tags hold the term, [1] the tabs and
     * collections whose name holds it. Null while the catalogue is not loaded.
     */
    public static WritableArray[] getResult(SearchParam param) {
        if (LVATabUtilities.vidAppVideos == null || LVATabUtilities.vidAppTabs == null) return null;
        WritableArray videos = new WritableNativeArray();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            if (video.isAccessibleInApp() && !video.isSectionHeader()
                    && (contains(video.getTitle(), param.term) || contains(video.getTag(), param.term))) {
                videos.pushMap(NativeComponentHelper.getVideo(video.getVideoId()));
            }
        }
        WritableArray tabs = new WritableNativeArray();
        for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
            // "today" and "SearchScreen" are aliases and the search tab itself, not catalogue entries.
            String tabId = entry.getValue().getTabId();
            if (entry.getKey().equals(tabId) && !tabId.equals("SearchScreen") && contains(entry.getValue().getName(), param.term)) {
                tabs.pushMap(NativeComponentHelper.getTab(tabId, false));
            }
        }
        return new WritableArray[]{videos, tabs};
    }

    private static boolean contains(String text, String term) {
        return text != null && text.toLowerCase().contains(term);
    }
}
