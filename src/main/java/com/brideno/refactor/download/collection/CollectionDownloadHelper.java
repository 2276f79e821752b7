/*
 * Tracks and drives downloads of nested collections (tabs whose items are videos or further
 * collections, plus attached resources), using the shared tab and video maps in LVATabUtilities
 * and statuses stored in DownloadSharePreferences. The counting, status, stack-building and
 * id-collecting methods walk a tab tree by looking each child collection id up in vidAppTabs and
 * each video id in vidAppVideos, skipping ids that are not found. Stored status strings map to
 * enum values: "downloaded" gives DOWNLOADED and "waiting" gives DOWNLOADING. The confirm methods
 * are the UI entry points that choose between CollectionDownloader's prepareDownload,
 * executeDownload and deleteDownloaded, depending on the network state and the Wi-Fi-only setting.
 */
package com.brideno.refactor.download.collection;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.react.ProfileScreen;
import com.brideno.refactor.download.LVATopToast;
import com.brideno.refactor.download.NetworkChangeReceiver;
import com.brideno.refactor.download.data.DeleteDownloadInfo;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public class CollectionDownloadHelper {

  /**
   * Counts attached resources plus video items found in vidAppVideos, recursing only into
   * downloadable subcollections; e.g. 2 resources, 3 video items of which one is unknown, and a
   * subcollection with 1 resource gives 2 + 2 + 1 = 5. A null tab counts 0.
   */
  public static int getNumberItemTab(Tab tab) {
    int number = 0;
    if (tab != null) {
      if (tab.hasResources()) {
        number += tab.getResources()
            .size();
      }
      if (tab.hasChildren()) {
        for (TabItem tabItem : tab.getItemList()) {
          if (tabItem.isCollection()) {
            Tab subTab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
            if (subTab != null) {
              if (isDownloadableCollection(subTab)) {
                number += getNumberItemTab(subTab);
              }
            }
          } else {
            Video video = LVATabUtilities.vidAppVideos.get(tabItem.getChildId());
            if (video != null) {
              ++number;
            }
          }
        }
      }
    }
    return number;
  }

  /**
   * A collection stored as downloaded is still reported DOWNLOADING if any nested collection
   * reports DOWNLOADING; null or non-downloadable tabs count as DOWNLOADED so they never hold a
   * parent back.
   */
  public static DownloadStatus getCollectionStatusRecursive(Tab tab) {
    if (tab != null && isDownloadableCollection(tab)) {
      DownloadStatus tabStatus = getCollectionStatus(tab);
      if (tabStatus == DownloadStatus.DOWNLOADED) {
        for (TabItem tabItem : tab.getItemList()) {
          if (tabItem.isCollection()) {
            Tab subTab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
            // A child id missing from vidAppTabs gives a null subTab, which the null check above
            // turns into DOWNLOADED.
            DownloadStatus subTabStatus = getCollectionStatusRecursive(subTab);
            if (subTabStatus == DownloadStatus.DOWNLOADING) {
              return DownloadStatus.DOWNLOADING;
            }
          }
        }
        return DownloadStatus.DOWNLOADED;
      }
      return tabStatus;
    }
    return DownloadStatus.DOWNLOADED;
  }

  /**
   * A missing, empty or unrecognised stored status falls through to PENDING.
   */
  private static DownloadStatus getCollectionStatus(@NotNull Tab tab) {
    String status = DownloadSharePreferences.getInstance()
        .getStatusCollection(tab.getTabId());
    if (!TextUtils.isEmpty(status)) {
      switch (status) {
        case "downloaded":
          return DownloadStatus.DOWNLOADED;
        case "waiting":
          return DownloadStatus.DOWNLOADING;
      }
    }
    return DownloadStatus.PENDING;
  }

  /**
   * Templates "25" and "23" are excluded outright; any other tab qualifies only if it has children
   * or resources.
   */
  public static boolean isDownloadableCollection(Tab tab) {
    if (tab == null) {
      return false;
    }
    if (tab.getTemplateId()
        .equals("25")) {
      return false;
    }
    if (tab.getTemplateId()
        .equals("23")) {
      return false;
    }
    return tab.hasChildren() || tab.hasResources();
  }

  /**
   * Builds the work stack for the first root collection, in map iteration order, whose stored
   * status is "waiting"; returns null when no root is waiting or none are stored.
   */
  public static Stack<String> getCollectionReadyForDownload() {
    Stack<String> stack = new Stack<>();
    Map<String, ?> collections = DownloadSharePreferences.getInstance()
        .getAllRootDownloadedCollection();
    if (collections != null && collections.size() > 0) {
      for (String key : collections.keySet()) {
        Tab tab = LVATabUtilities.vidAppTabs.get(key);
        if (tab != null
            && DownloadSharePreferences.getInstance()
            .getStatusCollection(tab.getTabId())
            .equals("waiting")) {
          // Returning here means at most one root is queued per call.
          addStackRecursive(tab, stack);
          return stack;
        }
      }
    }
    return null;
  }

  /**
   * Parents are pushed before their children, so popping processes the deepest collections first;
   * a collection that is not "waiting" is skipped together with its whole subtree.
   */
  public static void addStackRecursive(Tab tab, @NotNull Stack<String> stack) {
    if (tab != null
        && isDownloadableCollection(tab)) {
      String status =
          DownloadSharePreferences.getInstance()
              .getStatusCollection(tab.getTabId());
      if (status.equals("waiting")) {
        stack.push(tab.getTabId());
        List<TabItem> items = tab.getItemList();
        if (items != null && items.size() > 0) {
          for (TabItem item : items) {
            if (item.isCollection()) {
              Tab subTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
              if (subTab != null) {
                addStackRecursive(subTab, stack);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns the keys of the stored root collections, or null rather than an empty set when there
   * are none.
   */
  public static Set<String> getAllPendingCollectionIds() {
    Map<String, ?> collections = DownloadSharePreferences.getInstance()
        .getAllRootDownloadedCollection();
    if (collections != null && collections.size() > 0) {
      return collections.keySet();
    }
    return null;
  }

  /**
   * Starts from every collection and video id under tab, then removes ids also reachable from
   * other completed roots in completedTabMap, so content shared with another download stays on
   * disk. An empty map leaves the full subtree deletable.
   */
  public static DeleteDownloadInfo getDeletableCollectionIds(@NotNull Tab tab,
      Map<String, ?> completedTabMap) {
    Set<String> collectionSet = new HashSet<>();
    getAllCollectionIdsRecursive(tab, collectionSet);

    Set<String> videoIdSet = new HashSet<>();
    getAllVideoIdsRecursive(tab, videoIdSet);

    // Unreachable in practice, since the recursive helper always adds tab's own id first.
    if (collectionSet.size() == 0) {
      return new DeleteDownloadInfo(collectionSet, videoIdSet);
    }

    boolean deletable = true;
    if (completedTabMap != null && completedTabMap.size() > 0) {
      for (String key : completedTabMap.keySet()) {
        if (!TextUtils.isEmpty(key)) {
          Tab parentTab = LVATabUtilities.vidAppTabs.get(key);
          if (parentTab != null) {
            Set<String> parentCollectionSet = new HashSet<>();
            getAllCollectionIdsRecursive(parentTab, parentCollectionSet);

            Set<String> parentVideoSet = new HashSet<>();
            getAllVideoIdsRecursive(parentTab, parentVideoSet);
            if (parentCollectionSet.size() > 0) {
              // Only the first entry containing this tab is skipped; any other keeps its ids
              if (parentCollectionSet.contains(tab.getDownloadId()) && deletable) {
                deletable = false;
              } else {
                collectionSet.removeAll(parentCollectionSet);
                if (parentVideoSet.size() > 0) {
                  videoIdSet.removeAll(parentVideoSet);
                }
              }
            }
          }
        }
      }
    }

    return new DeleteDownloadInfo(collectionSet, videoIdSet);
  }

  /**
   * Adds the tab's own id, then every nested collection id reachable through vidAppTabs; the set
   * absorbs duplicates when a collection appears under several parents.
   */
  private static void getAllCollectionIdsRecursive(@NotNull Tab tab,
      @NotNull Set<String> ids) {
    ids.add(tab.getTabId());
    if (tab.hasChildren()) {
      for (TabItem child : tab.getItemList()) {
        if (child.isCollection()) {
          Tab subTab = LVATabUtilities.vidAppTabs.get(child.getChildId());
          if (subTab != null) {
            getAllCollectionIdsRecursive(subTab, ids);
          }
        }
      }
    }
  }

  /**
   * Collects only video ids present in vidAppVideos, descending through nested collections; the
   * tab itself adds nothing.
   */
  private static void getAllVideoIdsRecursive(@NotNull Tab tab,
      @NotNull Set<String> ids) {
    if (tab.hasChildren()) {
      for (TabItem child : tab.getItemList()) {
        if (child.isCollection()) {
          Tab subTab = LVATabUtilities.vidAppTabs.get(child.getChildId());
          if (subTab != null) {
            getAllVideoIdsRecursive(subTab, ids);
          }
        } else {
          Video video = LVATabUtilities.vidAppVideos.get(child.getChildId());
          if (video != null) {
            ids.add(child.getChildId());
          }
        }
      }
    }
  }

  /**
   * The "ok" label sits on the negative button and runs the delete; the "cancel" label on the
   * positive button just closes the dialog.
   */
  public static void confirmAndDeleteDownloaded(IParamDownload download) {
    new AlertDialog.Builder(LVATabUtilities.mainActivity,
        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString(
            LVATabUtilities.mainActivity.getString(R.string.would_like_to_delete_this_file)))
        .setNegativeButton(
            LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
            (dialog, which) -> CollectionDownloader.getInstance()
                .deleteDownloaded(download))
        .setPositiveButton(LVATabUtilities.getLocalizedString(
            LVATabUtilities.mainActivity.getString(R.string.cancel)),
            (dialog, which) -> {
            })
        .show();
  }

  public static void confirmAndStartDownload(IParamDownload download) {
    // An empty video map means catalogue data is not loaded yet, so only an error dialog is shown.
    if (LVATabUtilities.vidAppVideos.size() == 0) {
      ShowDialogMessage.showDialog(LVATabUtilities.getLocalizedString(
          LVATabUtilities.context.getString(R.string.error_title_download)),
          LVATabUtilities.getLocalizedString(
              LVATabUtilities.context.getString(R.string.error_try_again_later)),
          null);
      return;
    }

    // Offline: the download is registered but not started, and a connectivity listener is armed so
    // it can resume on reconnect.
    if (!LVATabUtilities.isConnected()) {
      CollectionDownloader.getInstance()
          .prepareDownload(download);
      LVATopToast.showPending();
      NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
      return;
    }

    // With the Wi-Fi-only setting on and no Wi-Fi, the download is registered first; cancel keeps
    // it pending until Wi-Fi returns, while settings opens the profile screen with request code 2.
    if (SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context)
        && !LVATabUtilities.isConnectedWifi()) {
      CollectionDownloader.getInstance()
          .prepareDownload(download);
      String title = LVATabUtilities.getLocalizedString(
          LVATabUtilities.context.getString(R.string.confirm_title_wifi_download_only));
      String message = LVATabUtilities.getLocalizedString(
          LVATabUtilities.context.getString(R.string.confirm_message_wifi_download_only));
      String cancel =
          LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel));
      String settings =
          LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.settings));

      ShowDialogMessage.showDialog(LVATabUtilities.mainActivity, title, message,
          (dialog, which) -> {
            LVATopToast.showPending();
            NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
          }, cancel, (dialog, which) -> {
            FullScreenNavigator.openForResult(new ProfileScreen(), "Profile", 2);
          }, settings);
    } else {
      CollectionDownloader.getInstance()
          .executeDownload(download);
    }
  }
}
