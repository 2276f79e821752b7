/*
 * Runs the download of a single collection: resources marked "waiting" are all started at once
 * through the downloader matching their type, while waiting videos are queued on a stack and
 * fetched one at a time. Completion and cancel callbacks remove ids from the two containers; once
 * both are empty, triggerDownloaded(tab, 3) is called and the state is cleared. A null container
 * is treated as empty. pause, resume and cancel only gate the video queue, not resources already
 * started.
 */
package com.brideno.refactor.download.collection;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.jpg.JPGDownloader;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.download.png.PNGDownloader;
import com.brideno.refactor.download.video.VideoDownloader;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

class CollectionDownloadTask {
  private Tab tab;
  private Set<String> resourceIds;
  private Stack<String> videoIds;
  private boolean isPause;

  CollectionDownloadTask() {
    resourceIds = new HashSet<>();
    videoIds = new Stack<>();
  }

  /**
   * Does nothing unless the collection's stored status is "waiting"; the tab is stored even when
   * null so getTab reflects the last call.
   */
  public void execute(Tab tab) {
    this.tab = tab;
    if (tab == null) {
      return;
    }

    String status =
        DownloadSharePreferences.getInstance()
            .getStatusCollection(tab.getTabId());
    if (!status.equals("waiting")) {
      return;
    }

    if (tab.hasResources()) {
      for (Resource resource : tab.getResources()) {
        if (resource != null) {
          String resourceStatus =
              DownloadSharePreferences.getInstance()
                  .getStatusResource(resource.getResourceId());
          if (resourceStatus.equals("waiting")) {
            // Types other than png, pdf, mp3 and jpg are neither started nor tracked, so they
            // cannot hold up completion.
            switch (resource.getType()) {
              case "png":
                PNGDownloader.getInstance()
                    .startDownload(resource);
                resourceIds.add(resource.getResourceId());
                break;

              case "pdf":
                PDFDownloader.getInstance()
                    .startDownload(resource);
                resourceIds.add(resource.getResourceId());
                break;

              case "mp3":
                Mp3Downloader.getInstance()
                    .startDownload(resource);
                resourceIds.add(resource.getResourceId());
                break;

              case "jpg":
                JPGDownloader.getInstance()
                    .startDownload(resource);
                resourceIds.add(resource.getResourceId());
                break;
            }
          }
        }
      }
    }
    // Only direct items found in vidAppVideos are queued; the last such item ends on top, so items
    // A, B, C download as C, B, A.
    if (tab.hasChildren()) {
      for (TabItem tabItem : tab.getItemList()) {
        Video video = LVATabUtilities.vidAppVideos.get(tabItem.getChildId());
        if (video != null) {
          String videoStatus =
              DownloadSharePreferences.getInstance()
                  .getStatusVideo(video.getVideoId());
          if (videoStatus.equals("waiting")) {
            videoIds.push(video.getVideoId());
          }
        }
      }
    }
    downloadVideos();
  }

  /**
   * The top id stays on the stack while its download runs and is popped only by a completion or
   * cancel callback; ids no longer "waiting" are popped and the next is tried. An empty or unknown
   * top id returns without popping anything.
   */
  private void downloadVideos() {
    if (videoIds != null && !videoIds.empty()) {
      String videoId = videoIds.peek();
      if (!TextUtils.isEmpty(videoId)) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
          String status =
              DownloadSharePreferences.getInstance()
                  .getStatusVideo(videoId);
          if (!TextUtils.isEmpty(status) && status.equals("waiting")) {
            VideoDownloader.getInstance()
                .download(video);
          } else {
            videoIds.pop();
            downloadVideos();
          }
        }
      }
    } else {
      if (checkCompleteDownload()) {
        completedDownload();
      }
    }
  }

  /**
   * Ignores callbacks while paused or for any id other than the one on top, so stray or duplicate
   * notifications cannot advance the queue.
   */
  public void onCompletedVideo(String videoId) {
    if (isPause) {
      return;
    }
    if (videoIds == null || videoIds.isEmpty()) {
      return;
    }

    String current = videoIds.peek();
    if (TextUtils.isEmpty(current) || !current.equals(videoId)) {
      return;
    }

    DownloadSharePreferences.getInstance()
        .addPendingVideos(current, "downloaded");
    videoIds.pop();
    if (!checkCompleteDownload()) {
      downloadVideos();
    } else {
      completedDownload();
    }
  }

  /**
   * The id is marked downloaded only while resources are being tracked; the completion check runs
   * either way.
   */
  public void onCompletedResource(String resourceId) {
    if (resourceIds != null && resourceIds.size() > 0) {
      resourceIds.remove(resourceId);
      DownloadSharePreferences.getInstance()
          .addPendingResource(resourceId, "downloaded");
    }
    if (checkCompleteDownload()) {
      completedDownload();
    }
  }

  public boolean checkCompleteDownload() {
    return (resourceIds == null || resourceIds.size() == 0)
        && (videoIds == null || videoIds.size() == 0);
  }

  /**
   * Clearing after the trigger resets the task for reuse; execute then sees null containers until
   * the constructor's sets are rebuilt.
   */
  private void completedDownload() {
    LVADownloadManager.getInstance()
        .triggerDownloaded(tab, 3);
    clearData();
  }

  public void clearData() {
    if (resourceIds != null) {
      resourceIds.clear();
      resourceIds = null;
    }
    if (videoIds != null) {
      videoIds.clear();
      videoIds = null;
    }
    tab = null;
    isPause = false;
  }

  /**
   * Only sets the flag; a video already downloading keeps going, but its completion is then
   * ignored.
   */
  public void pause() {
    isPause = true;
  }

  public boolean isPause() {
    return isPause;
  }

  /**
   * Restarts from the top of the stack, which resends the current video if it is still "waiting".
   */
  public void resume() {
    isPause = false;
    downloadVideos();
  }

  public void onDownloadCanceled(IParamDownload download) {
    if (download.getDataDownloadType() == DataDownloadType.VIDEO) {
      onVideoCanceled(download.getDownloadId());
    } else if (download.getDataDownloadType() == DataDownloadType.RESOURCE) {
      onResourceCanceled(download.getDownloadId());
    }
  }

  /**
   * Removes the resource's stored entry instead of marking it downloaded, then finishes the
   * collection if nothing else is left.
   */
  private void onResourceCanceled(String id) {
    if (resourceIds != null && resourceIds.size() > 0) {
      resourceIds.remove(id);
      DownloadSharePreferences.getInstance()
          .removeResource(id);
    }
    if (checkCompleteDownload()) {
      completedDownload();
    }
  }

  private void onVideoCanceled(String videoId) {
    if (isPause) {
      return;
    }
    if (videoIds == null || videoIds.isEmpty()) {
      return;
    }

    String current = videoIds.peek();
    if (TextUtils.isEmpty(current) || !current.equals(videoId)) {
      return;
    }

    DownloadSharePreferences.getInstance()
        .removeVideo(current);
    videoIds.pop();
    if (!checkCompleteDownload()) {
      downloadVideos();
    } else {
      completedDownload();
    }
  }

  public Tab getTab() {
    return tab;
  }

  /**
   * Pausing first makes the video callbacks return early while the current video is cancelled;
   * clearData then nulls the stack, so later callbacks also return early.
   */
  public void cancel() {
    pause();
    if (videoIds != null && !videoIds.isEmpty()) {
      String current = videoIds.peek();
      if (!TextUtils.isEmpty(current)) {
        Video video = LVATabUtilities.vidAppVideos.get(current);
        if (video != null) {
          VideoDownloader.getInstance()
              .cancelDownloadVideo(video);
        }
      }
    }
    clearData();
  }
}
