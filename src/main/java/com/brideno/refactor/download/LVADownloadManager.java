/*
 * Lazily created singleton that turns a finished or cancelled download into a CollectionDownloader
 * call, chosen by the item's kind. Both triggers post to the main looper rather than calling
 * directly, so they can be used from download threads while the queue is only touched on the main
 * thread. Status 3 and every cancellation also reload the download list screen.
 */
package com.brideno.refactor.download;

import android.os.Handler;
import android.os.Looper;

import com.brideno.core.Utilities;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.IParamDownload;

/**
 * Passes download results to the collection queue on the main thread and refreshes the
 * download lists.
 */
public class LVADownloadManager {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static LVADownloadManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LVADownloadManager getInstance() {
        if (instance == null) {
            instance = new LVADownloadManager();
        }
        return instance;
    }

    public void triggerDownloaded(IParamDownload item, int status) {
        if (item == null)
            return;
        handler.post(() -> {
            CollectionDownloader downloader = CollectionDownloader.getInstance();
            // A null kind matches no branch, so only the reload check runs.
            if (item.getDataDownloadType() == DataDownloadType.COLLECTION)
                downloader.onCollectionDownloaded(item, status);
            else if (item.getDataDownloadType() == DataDownloadType.VIDEO)
                downloader.onVideoDownloaded(item, status);
            else if (item.getDataDownloadType() == DataDownloadType.RESOURCE)
                downloader.onResourceDownloaded(item, status);
            // Only status 3 reloads the list; failures update the queue without a reload.
            if (status == 3)
                Utilities.reloadDownloadFragment();
        });
    }

    public void triggerDownloadCanceled(IParamDownload item) {
        if (item == null)
            return;
        handler.post(() -> {
            // Every cancellation goes to onVideoCanceled, whatever the item's kind.
            CollectionDownloader.getInstance().onVideoCanceled(item);
            Utilities.reloadDownloadFragment();
        });
    }
}
