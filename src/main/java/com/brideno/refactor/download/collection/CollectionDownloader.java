/*
 * Queues collection downloads and runs at most one CollectionDownloadTask at a time, held in
 * collectionDownloadTask. The ids waiting to download come from CollectionDownloadHelper as a
 * stack, and the top id is the collection being downloaded. Start, cancel and delete calls resolve
 * an IParamDownload to a Tab and act on it. Callbacks from video, resource and collection
 * downloads then complete, pause or advance the current task. Advancing pops finished ids and
 * starts the next waiting one, reloading the stack from preferences once it is empty.
 */
package com.brideno.refactor.download.collection;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.UiThread;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.download.LVATopToast;
import com.brideno.refactor.download.NetworkChangeReceiver;
import com.brideno.refactor.download.data.DeleteDownloadInfo;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.usecase.DeleteResourceCollectionHelper;
import com.brideno.refactor.download.usecase.SettingUpCollectionDownloadHelper;

import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * When having a collection downloading, adding a new one will be pending
 * User can pause or resume collection download
 */
public class CollectionDownloader {
    /**
     * Shared singleton, created lazily by getInstance on the first call.
     */
    public static CollectionDownloader instance;

    /**
     * Task for the collection on top of downloadCollectionIds; null until a download starts or
     * after the user cancels from the failure dialog.
     */
    private CollectionDownloadTask collectionDownloadTask;
    /**
     * Top element is the collection id in progress; it is only popped once that collection
     * finishes or is found not to be waiting.
     */
    private Stack<String> downloadCollectionIds;
    /**
     * Set when the user picks retry in the status-2 failure dialog, so the next failure shows a
     * toast instead of another dialog.
     */
    private boolean isRetried = false;

    private CollectionDownloader(){}

    public static CollectionDownloader getInstance(){
        if(instance == null){
            instance = new CollectionDownloader();
        }
        return instance;
    }

    /**
     * Reset download status of collection to scratch
     *
     * @param param collection to reset
     */

    public boolean deleteDownloaded(IParamDownload param) {
        // A Tab is used directly; any other param is looked up by its download id, and an unknown
        // id makes the method return false.
        Tab tab = param instanceof Tab ? (Tab)param : LVATabUtilities.vidAppTabs.get(param.getDownloadId());

        if (tab == null) {
            return false;
        }
        // Works out which nested tab ids and video ids can go, given every root collection still
        // downloaded, so items shared with other roots can be kept.
        DeleteDownloadInfo deleteInfo = CollectionDownloadHelper.getDeletableCollectionIds(tab, DownloadSharePreferences.getInstance().getAllRootDownloadedCollection());
        // The root entry is removed before resources are deleted; the deletable set was already
        // computed above, so this order does not change it.
        DownloadSharePreferences.getInstance().removeRootCollection(param.getDownloadId());
        handleRemoveAllCollectionIds(deleteInfo);
        Utilities.reloadDownloadFragment();
        return true;
    }

    public void executeDownload(IParamDownload param) {
        prepareDownload(param);
        startDownload();
    }

    public boolean startDownload() {
        // The "now downloading" toast is shown even when this call returns false because a task is
        // still running.
        LVATopToast.showNowDownload();

        // An unfinished task blocks a new start; the collection just prepared stays queued until
        // the current one completes.
        if ( collectionDownloadTask != null && !collectionDownloadTask.checkCompleteDownload()) {
            return false;
        }

        downloadCollectionIds = CollectionDownloadHelper.getCollectionReadyForDownload();

        if (downloadCollectionIds != null && downloadCollectionIds.size() > 0) {
            // peek, not pop: the id stays on the stack so onCollectionDownloaded can match it
            // against the finished collection.
            String id = downloadCollectionIds.peek();
            if (!TextUtils.isEmpty(id)) {
                Tab tab = LVATabUtilities.vidAppTabs.get(id);
                if (tab != null) {
                    collectionDownloadTask = new CollectionDownloadTask();
                    collectionDownloadTask.execute(tab);
                    return true;
                }
            }
        }

        return false;
    }

    public boolean prepareDownload(IParamDownload param) {

        // Always returns true, even when no Tab is found and nothing is set up.
        Tab tab = param instanceof Tab ? (Tab)param : LVATabUtilities.vidAppTabs.get(param.getDownloadId());

        if (tab != null) {
            SettingUpCollectionDownloadHelper.setupCollectionDownload(tab);
        }

        return true;
    }

    /**
     * Start auto download pending collection
     */

    public boolean autoDownloadPendingCollection() {
        if (collectionDownloadTask != null) {

            // A paused task resumes only when online and, if the Wi-Fi-only setting is on,
            // connected to Wi-Fi; otherwise a reconnect listener is registered to try again later.
            if (collectionDownloadTask.isPause()) {
                if (LVATabUtilities.isConnected() &&
                        (!SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context) || LVATabUtilities.isConnectedWifi())) {
                    LVATopToast.showNowDownload();
                    collectionDownloadTask.resume();
                    return true;
                } else {
                    LVATopToast.showPending();
                    NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                    return false;
                }
            } else if (collectionDownloadTask.checkCompleteDownload()) {
                downloadNextCollection();
                return true;
            } else {
                return true;
            }
        }

        // With no task yet, the queue is reloaded and the first waiting collection is started
        // under the same network rule as above.
        downloadCollectionIds = CollectionDownloadHelper.getCollectionReadyForDownload();

        if (downloadCollectionIds != null && !downloadCollectionIds.isEmpty()) {
            if (LVATabUtilities.isConnected() &&
                    (!SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context) || LVATabUtilities.isConnectedWifi())) {
                LVATopToast.showNowDownload();
                executeDownloadTab(downloadCollectionIds);
                return true;
            } else {
                LVATopToast.showPending();
                NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
            }
        }
        return false;
    }

    public boolean cancelDownload(IParamDownload param) {
        Tab tab = param instanceof Tab ? (Tab)param : LVATabUtilities.vidAppTabs.get(param.getDownloadId());

        if (tab == null) {
            return false;
        }

        // Computed before removeRootCollection so the deletable set still reflects this root.
        DeleteDownloadInfo deleteInfo = CollectionDownloadHelper.getDeletableCollectionIds(tab, DownloadSharePreferences.getInstance().getAllRootDownloadedCollection());

        if (collectionDownloadTask != null) {
            Tab downloadTab = collectionDownloadTask.getTab();
            // The running task is cancelled only when its tab is one of the tabs being removed; a
            // task for an unrelated collection keeps running.
            if ( downloadTab != null && deleteInfo.tabIds.contains(downloadTab.getTabId())) {
                collectionDownloadTask.cancel();
            }
        }
        DownloadSharePreferences.getInstance().removeRootCollection(param.getDownloadId());
        handleRemoveAllCollectionIds(deleteInfo);

        // When nothing is running afterwards, the next collection starts if online and either
        // Wi-Fi-only is off or Wi-Fi is connected. The method returns false in every case.
        if (collectionDownloadTask == null || collectionDownloadTask.checkCompleteDownload()) {
            if (LVATabUtilities.isConnected()) {
                if (!SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context)) {
                    downloadNextCollection();
                } else if (LVATabUtilities.isConnectedWifi()) {
                    downloadNextCollection();
                }
            }
        }
        return false;
    }

    private void handleRemoveAllCollectionIds(DeleteDownloadInfo deleteInfo) {
        // Every listed tab gets the whole videoIds set; ids with no loaded Tab are skipped.
        if (deleteInfo.tabIds != null && deleteInfo.tabIds.size() > 0) {
            for (String id : deleteInfo.tabIds) {
                Tab tab = LVATabUtilities.vidAppTabs.get(id);
                if (tab != null) {
                    DeleteResourceCollectionHelper.removeCollectionDownload(tab, deleteInfo.videoIds);
                }
            }
        }
    }

    public boolean hasDownloaded(IParamDownload param) {
        return getDownloadStatus(param) == DownloadStatus.DOWNLOADED;
    }

    public DownloadStatus getDownloadStatus(IParamDownload param) {
        Tab tab = param instanceof Tab ? (Tab)param : LVATabUtilities.vidAppTabs.get(param.getDownloadId());

        if (tab != null) {
            // Status is computed recursively over the collection's nested tabs; an unresolved
            // param gives UNKNOWN.
            return CollectionDownloadHelper.getCollectionStatusRecursive(tab);
        }
        return DownloadStatus.UNKNOWN;
    }

    @UiThread
    public void onCollectionDownloaded(IParamDownload param, int status) {
        if (param == null) {
            return;
        }
        // Only status 3 for the id on top of the stack advances the queue; any other status, or a
        // callback for another collection, is ignored.
        if (status == 3 && downloadCollectionIds != null && downloadCollectionIds.size() > 0) {
            String id = downloadCollectionIds.peek();
            if (!TextUtils.isEmpty(id) && id.equals(param.getDownloadId())) {
                //download collection is finished
                DownloadSharePreferences.getInstance().addPendingCollections(id, "downloaded");
                downloadCollectionIds.pop();
                downloadNextCollection();
            }
        }
    }

    private void downloadNextCollection() {
        // An exhausted stack is refilled from preferences, and the download list is refreshed
        // whether or not anything new was found.
        if (downloadCollectionIds == null || downloadCollectionIds.isEmpty()) {
            downloadCollectionIds = CollectionDownloadHelper.getCollectionReadyForDownload();
            if (downloadCollectionIds != null && downloadCollectionIds.size() > 0) {
                executeDownloadTab(downloadCollectionIds);
            }
            Utilities.reloadDownloadFragment();
        } else {
            executeDownloadTab(downloadCollectionIds);
        }
    }

    /**
     * The parameter shadows the field, and both callers pass the field, so the pops below change
     * the shared queue.
     */
    private void executeDownloadTab(@NotNull Stack<String> downloadCollectionIds) {
        String id = null;
        String status = null;
        if (!downloadCollectionIds.isEmpty()) {
            id = downloadCollectionIds.peek();
            status = DownloadSharePreferences.getInstance().getStatusCollection(id);

            // skip collections that are no longer waiting
            while (status != null && !status.equals("waiting")) {
                downloadCollectionIds.pop();
                //check empty here
                if (!downloadCollectionIds.isEmpty()){
                    id = downloadCollectionIds.peek();
                    status = DownloadSharePreferences.getInstance().getStatusCollection(id);
                } else {
                    status = null;
                    id = null;
                }
            }
        }

        // If a Tab for the id is not loaded, no task is created and the id stays on top of the
        // stack.
        if (!TextUtils.isEmpty(id)) {
            Tab tab = LVATabUtilities.vidAppTabs.get(id);
            if (tab != null) {
                collectionDownloadTask = new CollectionDownloadTask();
                collectionDownloadTask.execute(tab);
            }
        } else {
            downloadNextCollection();
        }
    }

    @UiThread
    public void onVideoDownloaded(IParamDownload param, int status) {
        if (collectionDownloadTask != null && param != null) {

            // Status 3 marks the video done inside the task; every other status pauses the task
            // first.
            if (status == 3) {
                collectionDownloadTask.onCompletedVideo(param.getDownloadId());
            } else {
                collectionDownloadTask.pause();
                // Status 1 waits for reconnection with a pending toast and no dialog.
                if(status == 1){
                    NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                    LVATopToast.showPending();
                } else if(isRetried){
                    isRetried = false;
                    LVATopToast.showFail();
                }else if (status == 2) {
                    String title = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_download_failed));
                    String msg = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_cancel_or_retry_download));
                    String confirm = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.retry));
                    String cancel = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel));

                    // Retry resumes the task and sets isRetried; cancel clears the task's data,
                    // cancels every pending collection, then drops the task.
                    ShowDialogMessage.showDialog(LVATabUtilities.mainActivity, title, msg,
                            (DialogInterface dialog, int which) -> {
                                collectionDownloadTask.resume();
                                isRetried = true;
                            }, confirm,
                            (DialogInterface dialog, int which) -> {
                                collectionDownloadTask.clearData();
                                cancelAllPendingDownloadCollection();
                                collectionDownloadTask = null;
                            }, cancel);

                }
                else {
                    String title = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_download_failed));
                    String msg = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_cancel_or_retry_download));
                    String confirm = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.retry));
                    String cancel = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel));

                    // Same dialog, but retry here does not set isRetried, so later failures of
                    // this kind keep showing the dialog.
                    ShowDialogMessage.showDialog(LVATabUtilities.mainActivity, title, msg,
                            (DialogInterface dialog, int which) -> collectionDownloadTask.resume(), confirm,
                            (DialogInterface dialog, int which) -> {
                                collectionDownloadTask.clearData();
                                cancelAllPendingDownloadCollection();
                                collectionDownloadTask = null;
                            }, cancel);
                }
            }
        }
    }

    private void cancelAllPendingDownloadCollection() {

        // Each pending collection goes through cancelDownload, which deletes its data and may try
        // to start the next collection.
        Set<String> pendingCollectionIds = CollectionDownloadHelper.getAllPendingCollectionIds();
        if (pendingCollectionIds != null) {
            for (String id : pendingCollectionIds) {
                Tab pendingCollection = LVATabUtilities.vidAppTabs.get(id);
                if (pendingCollection != null) {
                    cancelDownload(pendingCollection);
                }
            }
        }
    }


    @UiThread
    public void onResourceDownloaded(IParamDownload param, int status) {
        if (collectionDownloadTask != null && param != null) {
            // Resource failures only pause the task: no dialog, toast or reconnect listener, so a
            // later autoDownloadPendingCollection call has to resume it.
            if (status == 3) {
                collectionDownloadTask.onCompletedResource(param.getDownloadId());
            } else {
                collectionDownloadTask.pause();
            }
        }
    }

    @UiThread
    public void onVideoCanceled(IParamDownload param) {

        if (collectionDownloadTask != null && param != null) {
            // The task decides how a cancelled item affects its progress; the call is dropped when
            // no task exists.
            collectionDownloadTask.onDownloadCanceled(param);
        }
    }
}
