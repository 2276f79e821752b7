/*
 * Replaces the base rows with two collection download rows. Each row looks the tab up by id at tap
 * time and hands it to CollectionDownloadHelper to start the download or delete what was
 * downloaded.
 */
package com.brideno.refactor.customView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;

/**
 * The toolbar's "more" sheet of a collection: download it, or delete its download.
 */
public class CollectionBottomSheet extends BaseActionMoreBottomSheet {

    public static CollectionBottomSheet instanceCollectionSheet(String tabId) {
        return withItem(new CollectionBottomSheet(), tabId);
    }

    @Override
    protected void setupActions() {
        // The tab is read when the row is tapped, so it is null if the id is not in vidAppTabs.
        addAction(R.string.download_collection, () -> CollectionDownloadHelper.confirmAndStartDownload(LVATabUtilities.vidAppTabs.get(getItemId())));
        addAction(R.string.delete_download, () -> CollectionDownloadHelper.confirmAndDeleteDownloaded(LVATabUtilities.vidAppTabs.get(getItemId())));
    }
}
