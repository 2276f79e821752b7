/*
 * Starts, tracks, cancels and deletes video downloads through one lazily created instance.
 * download() picks a path by data source and file name. VHX videos first fetch a file list through
 * GettingFilesVHXUseCase, then a Volley request resolves the source URL, and only then does a
 * VideoDownloadTask run. PDFs go to PDFDownloader, and audio and other videos start a task
 * directly. Running tasks live in a static map keyed by video id, one DownloadCallback is handed
 * out only for its own id, and DownloadVideoHelper derives stored status from file lengths on
 * disk.
 */
package com.brideno.refactor.download.video;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.brideno.core.File;
import com.brideno.core.IntegrationVHX;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.handler.download.SubtitleHandler;
import com.brideno.refactor.usecase.request.GettingFilesVHXUseCase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class VideoDownloader {
    private static VideoDownloader instance;
    /**
     * Tasks keyed by video id. Entries are added when a task starts and removed on cancel, on task
     * completion through removeFromMap, or when a VHX start is rejected.
     */
    private static final HashMap<String, VideoDownloadTask> videoDownloadTasks = new HashMap<>();
    /**
     * Only one callback is held; setting a new one replaces the previous screen's.
     */
    private DownloadCallback downloadCallback;
    private GettingFilesVHXUseCase filesUseCase;

    protected VideoDownloader() {
    }

    /**
     * If a task for the callback's id is already running, its last published progress is sent at
     * once, so the screen starts from the current percentage instead of zero.
     */
    public void setDownloadCallback(@Nullable DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;

        if(this.downloadCallback != null){
            VideoDownloadTask downloadTask = videoDownloadTasks.get(downloadCallback.getCallbackId());
            if(downloadTask != null){
                downloadCallback.onDownloadProgress(downloadTask.getProgress());
            }
        }
    }

    /**
     * Matches by exact id: a callback registered for video a yields null for video b, and an empty
     * callback id never matches.
     */
    public DownloadCallback getDownloadCallback(String videoId) {
        if(downloadCallback != null) {
            String callbackId = downloadCallback.getCallbackId();
            if (!TextUtils.isEmpty(callbackId) && callbackId.equals(videoId)) {
                return downloadCallback;
            }
        }
        return null;
    }

    /**
     * Created on the first call, without locking.
     */
    public static VideoDownloader getInstance(){
        if(instance == null){
            instance = new VideoDownloader();
        }
        return instance;
    }

    public void download(Video video){
        if(video == null){
            return;
        }

        if (video.getDataSource().equals("VHX")) {
            // Only the latest use case is kept, and each Callback cancels its own after a
            // successful response.
            filesUseCase = new GettingFilesVHXUseCase(video.getSourceId());
            filesUseCase.execute(new Callback(video.getVideoId()));

            // Progress 3 is shown right away, before the file list arrives, matching what
            // VideoDownloadTask.onPreExecute sends.
            DownloadCallback callback = getDownloadCallback(video.getVideoId());
            if(callback != null){
                callback.onDownloadProgress(3);
            }
        } else {
            // Only a name ending in .pdf goes to PDFDownloader, while .mp3 and .wav are matched
            // anywhere in the name, so song.mp3.bak still takes the audio path.
            if(video.getOriginalFilename() != null && video.getOriginalFilename().endsWith(".pdf")){
                PDFDownloader.getInstance().startDownload(video);
            } else {
                if(video.getOriginalFilename() != null && (video.getOriginalFilename().contains(".mp3") || video.getOriginalFilename().contains(".wav"))){
                    startDownload(Config.getUrlMp3(video.getOriginalFilename()), video);
                }else {
                    if (video.getFiles() != null) {
                        // Picks a file from the video's file map by the default quality setting;
                        // no match and no map both end in the same error report as an empty URL.
                        File file = DownloadHelper.getFileFollowQualityFromDefaultDownloadSetting(video.getFiles().values());

                        if (file != null) {
                            startDownload(file.getDownloadFileUrl(), video);
                        } else {
                            displayErrorDownload(video.getVideoId());
                        }
                    } else {
                        displayErrorDownload(video.getVideoId());
                    }
                }
            }
        }
    }

    /**
     * Sends a GET with the HTTP Basic credentials from IntegrationVHX. ResponseListener handles
     * the JSON array reply, and ErrorListener handles a failure, which only notifies the callback.
     */
    public void downloadVHXVideo(String sUrl, String videoId){
        //initiate a GET request for the video's source
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
            sUrl,
            null,
            new ResponseListener(videoId),
            new ErrorListener(videoId)
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", IntegrationVHX.getVHXHttpBasicAuthCredentials());
                return headers;
            }
        };

        //add this request to the request queue
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    public void cancelDownloadVideo(Video video){
        if(video == null){
            return;
        }

        VideoDownloadTask downloadTask = videoDownloadTasks.get(video.getVideoId());

        if(downloadTask != null){
            // cancel(true) marks the task cancelled, so its copy loop stops at the next
            // isCancelled check.
            downloadTask.cancel(true);
        }

        // The entry is removed whether or not a task was found, so a later download() starts
        // fresh.
        videoDownloadTasks.remove(video.getVideoId());
        // Deletion happens here because the cancelled task clears its video and skips its own
        // cleanup.
        deleteDownloadFile(video);
        LVADownloadManager.getInstance().triggerDownloadCanceled(video);

        // check cancel subtitle file
        if(video != null) {
            List<File> files = video.getSubtitleFile();
            if(files != null && files.size()>0){
                for(File file :files ){
                    SubtitleHandler.getInstance().cancelDownload(file);
                }
            }
        }
    }

    /**
     * Removes the video file at the new path, or at the old path if the new one is empty, then
     * each subtitle file through SubtitleHandler.
     */
    public void deleteDownloadFile(Video video){
        DownloadVideoHelper.deleteVideo(video);

        // delete subtitle files
        if(video != null) {
            List<File> files = video.getSubtitleFile();
            if(files != null && files.size()>0){
                for(File file :files ){
                    SubtitleHandler.getInstance().deleteDownload(file);
                }
            }
        }
    }

    private void startDownload(String sUrl, Video video){
        // A null or empty URL is reported as a download error without creating a task.
        if(sUrl == null || sUrl.equals("")){
            displayErrorDownload(video.getVideoId());
        }else{
            VideoDownloadTask downloadTask = createVideoDownloadTask(video);

            // executeOnExecutor throws RejectedExecutionException when the shared pool refuses
            // more work, reported as the maximum-downloads message, and IllegalStateException if
            // the task already ran. In both cases the task never enters the map, because put comes
            // after execute.
            try {
                //start downloading this video at the url
                downloadTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    sUrl);

                //store this download task in the list
                videoDownloadTasks.put(video.getVideoId(), downloadTask);

                // process start download subtitle file
                if(video != null) {
                    List<File> files = video.getSubtitleFile();
                    if(files != null && files.size()>0){
                        for(File file :files ){
                            // Subtitle downloads start only once the video task has been accepted
                            // by the executor.
                            SubtitleHandler.getInstance().startDownload(file);
                        }
                    }
                }
            }catch(RejectedExecutionException e){
                //download maximum error
                DownloadCallback callback = getDownloadCallback(video.getVideoId());
                if(callback != null){
                    callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.maximum_download_message)));
                }
            }catch(IllegalStateException e){
                e.printStackTrace();
                //download error
                DownloadCallback callback = getDownloadCallback(video.getVideoId());
                if(callback != null){
                    callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
                }
            }
        }
    }

    /**
     * Unlike ErrorListener and Callback.onFailure, this also sends code 4 to LVADownloadManager
     * for the video looked up again by id in vidAppVideos.
     */
    public void displayErrorDownload(String videoId){
        DownloadCallback callback = getDownloadCallback(videoId);
        if(callback != null){
            callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
        }
        LVADownloadManager.getInstance().triggerDownloaded(LVATabUtilities.vidAppVideos.get(videoId),4);
    }

    /**
     * Protected, so a subclass can return a different task type.
     */
    protected VideoDownloadTask createVideoDownloadTask(Video video){
        return new VideoDownloadTask(video);
    }

    public void removeFromMap(String videoId) {
        videoDownloadTasks.remove(videoId);
    }

    /**
     * Only informs the matching callback; no status is sent to LVADownloadManager.
     */
    class ErrorListener implements com.android.volley.Response.ErrorListener {

        private String videoId;

        public ErrorListener(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DownloadCallback callback = getDownloadCallback(videoId);
            if(callback != null){
                callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
            }
        }
    }

    class ResponseListener implements com.android.volley.Response.Listener<JSONArray>{

        private String videoId;

        ResponseListener(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void onResponse(JSONArray response){
            //log
            Log.d("BRIDENO", "downloadVHXVideo Response - " + response.toString());


            try {
                //fetch the source url
                JSONObject firstVideo = response.getJSONObject(0);
                String videoUrl = firstVideo.getJSONObject("_links").getJSONObject("source").getString("href");

                if(!TextUtils.isEmpty(videoId)){
                    Video video = LVATabUtilities.vidAppVideos.get(videoId);

                    if(video != null){
                        try {
                            // Here the task is stored before it runs, so each catch removes the
                            // entry again and a task that failed to start never stays in the map.
                            VideoDownloadTask downloadTask = createVideoDownloadTask(video);

                            //store this download task in the list
                            videoDownloadTasks.put(video.getVideoId(), downloadTask);
                            //start downloading this video at the url
                            downloadTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    videoUrl);
                        }catch(RejectedExecutionException e){
                            //download maximum error
                            DownloadCallback callback = getDownloadCallback(video.getVideoId());
                            if(callback != null){
                                callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.maximum_download_message)));
                            }

                            videoDownloadTasks.remove(video.getVideoId());
                        }catch(IllegalStateException e){
                            e.printStackTrace();
                            //download error
                            DownloadCallback callback = getDownloadCallback(video.getVideoId());
                            if(callback != null){
                                callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
                            }

                            videoDownloadTasks.remove(video.getVideoId());
                        }
                    }
                }
            } catch (JSONException | IllegalStateException e) {
                //JSON error
                Log.d("BRIDENO", "updateVideosFromVHXCollectionsRequest ERROR");
                e.printStackTrace();
                displayErrorDownload(videoId);
            }
        }
    }

    /**
     * Receives the VHX file list. A successful reply picks a file by the quality setting and
     * passes its URL to downloadVHXVideo; an unsuccessful or empty reply is reported through
     * displayErrorDownload.
     */
    class Callback implements retrofit2.Callback<List<File>>{
        private String videoId;
        // The use case this callback was made for; the field may already hold a later one.
        private final GettingFilesVHXUseCase useCase = filesUseCase;

        Callback(String videoId) {
            this.videoId = videoId;
        }
        @Override
        public void onResponse(@NonNull Call<List<File>> call, retrofit2.Response<List<File>> response) {
            if(response.isSuccessful() && response.body() != null){

                if(useCase != null) {
                    Video video = LVATabUtilities.vidAppVideos.get(videoId);
                    if(video != null){
                        File file = DownloadHelper.getFileFollowQualityFromDefaultDownloadSetting(response.body());

                        if(file != null){
                            downloadVHXVideo(file.getUrl(), videoId);
                        }else{
                            displayErrorDownload(videoId);
                        }
                    }else{
                        displayErrorDownload(videoId);
                    }
                    // The use case is cancelled after a successful reply is handled, whether or
                    // not a file was found.
                    useCase.cancel();
                }
            }else{
                displayErrorDownload(videoId);
            }
        }

        @Override
        public void onFailure(@NonNull Call<List<File>> call, @NonNull Throwable t) {
            // A transport failure only notifies the matching callback, unlike an unsuccessful
            // reply, which goes through displayErrorDownload.
            DownloadCallback callback = getDownloadCallback(videoId);
            if(callback != null){
                callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
            }
        }
    }

    /**
     * Status is computed from the files on disk on each call, not from the running tasks.
     */
    public DownloadStatus getDownloadStatus(Video video){
        return DownloadVideoHelper.isDownloaded(video);
    }

    static class DownloadVideoHelper{
        static DownloadStatus isDownloaded(Video video){
            if(video == null) return DownloadStatus.UNKNOWN;
            // A negative size, stored for a missing Content-Length or by deleteVideo, means
            // PENDING before any file is checked.
            if(video.getFileSize() < 0) return DownloadStatus.PENDING;

            java.io.File newDownloadVideo = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()) + java.io.File.separator + video.getVideoId());
            java.io.File oldDownloadVideo;

            // File.length() is 0 for a missing file. A non-empty file at the new location wins and
            // any old copy is deleted. Otherwise a complete old copy is reported as is, while a
            // partial one is deleted and reported PENDING.
            if(newDownloadVideo.length() != 0){
                oldDownloadVideo = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
                if(oldDownloadVideo.length() != 0){
                    oldDownloadVideo.delete();
                }
            }else{
                oldDownloadVideo = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
                if(oldDownloadVideo.length() != 0){
                    if(checkFileAlreadySaved(oldDownloadVideo.length(), video) == DownloadStatus.DOWNLOADING){
                        oldDownloadVideo.delete();
                        return DownloadStatus.PENDING;
                    }

                    return checkFileAlreadySaved(oldDownloadVideo.length(), video);
                }
            }

            // With both files missing the length is 0, which gives PENDING.
            return checkFileAlreadySaved(newDownloadVideo.length(), video);
        }

        static DownloadStatus checkFileAlreadySaved(long length, Video video){
            if(video == null){
                return DownloadStatus.UNKNOWN;
            }

            if(length == 0){
                return DownloadStatus.PENDING;
            }

            // A file counts as complete at 99.99% of the expected size: for 10,000,000 bytes the
            // limit is 9,999,000, so 9,998,999 bytes gives DOWNLOADING and 9,999,000 gives
            // DOWNLOADED.
            if(length < (video.getFileSize() * 0.9999)){
                return DownloadStatus.DOWNLOADING;
            }

            return DownloadStatus.DOWNLOADED;
        }

        static void deleteVideo(Video video){
            if(video == null){
                return;
            }

            // Uses the same order as isDownloaded: the new path unless it is empty, then the old
            // path.
            java.io.File file = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()) + java.io.File.separator + video.getVideoId());
            if (file.length() == 0) {
                file = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
            }

            if (file.length() != 0) {
                file.delete();

                // Size -1 makes isDownloaded report PENDING until a new download stores the size
                // again.
                video.setFileSize(-1);
            }
        }
    }
}
