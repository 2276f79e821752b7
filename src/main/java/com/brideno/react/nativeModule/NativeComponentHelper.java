package com.brideno.react.nativeModule;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.usecase.GettingAllAudioDownloadItemUseCase;

/**
 * Turns catalogue items into the maps the React screens read. Every converter returns null for an
 * id that is not in the loaded catalogue.
 */
public class NativeComponentHelper {

    public static WritableMap getVideo(String videoId) {
        Video video = videoId == null ? null : LVATabUtilities.vidAppVideos.get(videoId);
        if (video == null) return null;
        WritableMap map = new WritableNativeMap();
        map.putString("ItemId", video.getVideoId());
        map.putString("ItemType", "video");
        map.putString("VideoId", video.getVideoId());
        map.putString("Title", video.getTitle());
        map.putString("SourceId", video.getSourceId());
        map.putString("DataSource", video.getDataSource());
        map.putString("Tag", video.getTag());
        map.putString("ThumbnailURL", video.getThumbnailURI("medium"));
        map.putString("RunningTime", video.getVideoEntryTimeText());
        map.putBoolean("IsPurchased", video.isPurchased());
        return map;
    }

    /**
     * "Items" lists the children as {ItemId, ItemType}, or as whole objects when
     * includeNestedItems is true; children missing from the catalogue are left out.
     */
    public static WritableMap getTab(String tabId, boolean includeNestedItems) {
        Tab tab = tabId == null ? null : LVATabUtilities.vidAppTabs.get(tabId);
        if (tab == null) return null;
        WritableMap map = new WritableNativeMap();
        map.putString("ItemId", tab.getTabId());
        map.putString("ItemType", tab.getType());
        map.putString("TabId", tab.getTabId());
        map.putString("Name", tab.getName());
        map.putString("SourceId", tab.getSourceId());
        map.putString("DataSource", tab.getDataSource());
        map.putString("TemplateId", tab.getTemplateId());
        map.putString("ThumbnailURL", tab.getThumbnailURI("medium"));
        WritableArray items = new WritableNativeArray();
        if (tab.hasChildren()) {
            for (TabItem tabItem : tab.getItemList()) {
                WritableMap child = null;
                if (includeNestedItems) {
                    child = getItem(tabItem.getItem());
                } else if (tabItem.getItem() != null) {
                    child = new WritableNativeMap();
                    child.putString("ItemId", tabItem.getChildId());
                    child.putString("ItemType", tabItem.getType());
                }
                if (child != null) items.pushMap(child);
            }
        }
        map.putArray("Items", items);
        return map;
    }

    public static WritableMap getItem(IItem item) {
        if (item instanceof Video) return getVideo(((Video) item).getVideoId());
        if (item instanceof Tab) return getTab(((Tab) item).getTabId(), false);
        return null;
    }

    /**
     * A downloaded audio resource, with the id of the video or tab that holds it; an audio-type
     * video (no resource id) is sent as that video.
     */
    public static WritableMap getResource(GettingAllAudioDownloadItemUseCase.AudioTabItem audio) {
        if (audio.getIdResourced() == null) return getVideo(audio.getDownloadId());
        WritableMap map = new WritableNativeMap();
        map.putString("ResourceId", audio.getIdResourced());
        map.putString("Title", audio.getTitle());
        map.putString("Url", audio.getUrlPlay());
        String parentId = audio.getParentId();
        map.putString(LVATabUtilities.vidAppVideos.containsKey(parentId) ? "VideoId" : "TabId", parentId);
        return map;
    }
}
