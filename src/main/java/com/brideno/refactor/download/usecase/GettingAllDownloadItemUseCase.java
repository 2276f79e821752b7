/*
 * Builds the Downloads page list when the observable runs. Root collections recorded in
 * DownloadSharePreferences are kept when their tab still exists and their status is "downloaded".
 * Their time comes from the stored value. Videos are kept when their status is empty or
 * "collection", their file exists, and their name is not audio or PDF. Both kinds become plain
 * TabItems, sorted newest first.
 */
package com.brideno.refactor.download.usecase;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.usecase.base.UseCase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The Downloads page: collections whose download finished, and videos downloaded on their own
 * (no stored status, or "collection"), newest first. Audio videos are on the Audio page; PDF
 * "videos" are opened in the PDF viewer, not listed.
 */
public class GettingAllDownloadItemUseCase extends UseCase<List<TabItem>, Void> {

    @Override
    public Observable<List<TabItem>> buildUseCaseObservable(Void param) {
        return Observable.fromCallable(() -> {
            DownloadSharePreferences prefs = DownloadSharePreferences.getInstance();
            List<TabItem> items = new ArrayList<>();
            // Each stored value is cast to Long and treated as milliseconds by item().
            for (Map.Entry<String, ?> root : prefs.getAllRootDownloadedCollection().entrySet()) {
                if (LVATabUtilities.vidAppTabs.get(root.getKey()) != null && prefs.getStatusCollection(root.getKey()).equals("downloaded"))
                    items.add(item(root.getKey(), "collection", (Long) root.getValue()));
            }
            for (Video video : LVATabUtilities.vidAppVideos.values()) {
                String status = prefs.getStatusVideo(video.getVideoId());
                String name = video.getOriginalFilename();
                String path = VideoHelper.getUrlDownloadVideo(video);
                // "waiting" and "downloaded" mark videos fetched as part of a collection, so they
                // appear only through their collection. A null filename is kept. PDF is matched by
                // suffix, audio by substring.
                if ((TextUtils.isEmpty(status) || status.equals("collection")) && !path.isEmpty()
                        && (name == null || !(name.contains(".mp3") || name.contains(".wav") || name.endsWith(".pdf"))))
                    items.add(item(video.getVideoId(), "video", new File(path).lastModified()));
            }
            Collections.sort(items, (a, b) -> Integer.compare(b.getTime(), a.getTime()));
            return items;
        });
    }

    /**
     * The time is stored in whole seconds as an int, so 7,500 ms becomes 7.
     */
    private static TabItem item(String childId, String type, long millis) {
        TabItem item = new TabItem();
        item.setChildId(childId);
        item.setType(type);
        item.setTime((int) (millis / 1000));
        return item;
    }
}
