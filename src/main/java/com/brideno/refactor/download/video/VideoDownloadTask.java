/*
 * Downloads one video over HTTP on a background thread, streaming it into a file named by the
 * video id inside the directory Config gives for that id. VideoDownloader creates the task, keeps
 * it in its map under the video id and runs it with a URL. doInBackground returns null on success
 * or an error text. onPostExecute turns that text into a failure message and a triggerDownloaded
 * code, then removes the task from VideoDownloader's map. The callback is looked up through
 * VideoDownloader on every use, so it only reaches a screen whose callback id equals this video's
 * id.
 */
package com.brideno.refactor.download.video;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadSharePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class VideoDownloadTask extends AsyncTask<String, Integer, String> {
    public Video video;
    /**
     * Holds the video id for VHX videos and the requested URL for all others, so for VHX it is not
     * the address actually being read.
     */
    public String urlBeingDownloaded;

    /**
     * Progress of current download
     */
    private int progress = 0;

    VideoDownloadTask(Video video) {
        super();
        this.video = video;
    }

    /**
     * Last published percentage; VideoDownloader.setDownloadCallback replays it to a newly
     * attached screen.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Returns null when the stream was copied to its end or the loop stopped on cancel. Otherwise
     * it returns a text: the HTTP status for a non-200 reply, or the exception's toString, which
     * onPostExecute searches for keywords.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) LVATabUtilities.context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock is released in the finally block, so it is held for the whole run,
        // including the early return on a bad HTTP status.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            getClass().getName());
        wakeLock.acquire();


        try {
            Log.e("BRIDENO", "VideoDownloadTask doInBackground(" + sUrl[0] + ")");
            URL url = new URL(sUrl[0]);

            // save the url of this download
            if(video.getDataSource().equals("VHX")){
                urlBeingDownloaded = video.getVideoId();
            }else{
                urlBeingDownloaded = sUrl[0];
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                    + " " + connection.getResponseMessage();

            // this will be useful to display download percentage - might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();

            // A missing Content-Length stores -1 here, and DownloadVideoHelper.isDownloaded
            // reports PENDING for any negative size.
            video.setFileSize(fileLength);

            //checking if path storage exists before streaming to it
            File path = new File(getPathStorage());

            if (!path.exists()) {
                path.mkdirs();
            }

            // Writes to the same directory-plus-id path that DownloadVideoHelper checks and
            // deletes; FileOutputStream without append truncates any earlier partial file.
            output = new FileOutputStream(path + "/" + video.getVideoId());

            Log.e("BRIDENO", "Saving to filename is video - " + video.getVideoId());

            byte data[] = new byte[4096];
            long totalRead = 0;
            int count;
            // A cancelled task leaves the loop and returns null, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no success is reported.
            while ((count = input.read(data)) != -1) {                     
                // allow canceling the download
                if (isCancelled())
                    break;

                totalRead += count;

                // publishing the progress - only if total length is known (it can be -1 if server did not send Content-Length header)
                if (fileLength > 0){
                    // Progress is published only in steps of at least five points: with fileLength
                    // 1000 and progress 0, having read 120 bytes gives 12, which is published; the
                    // next publish needs 17 or more.
                    int calProgress = (int) ((float) totalRead / fileLength * 100.0F);

                    if(calProgress >= (progress+5)){
                        progress = calProgress;
                        publishProgress(progress);
                    }
                }

                output.write(data, 0, count);
            }
        } catch (Exception ex) {
            // Any exception ends the download with its text as the result, for example an
            // IOException whose message contains ENOSPC when storage is full.
            return ex.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();

            // close the power lock
            wakeLock.release();
        }

        return null;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("BRIDENO", "VideoDownloadTask PreExecute");

        // display that we've started downloading
        if(getDownloadCallback() != null){
            // Sends progress 3 before any byte is read, the same value download() sends when it
            // starts the VHX file lookup.
            getDownloadCallback().onDownloadProgress(3);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.e("BRIDENO", "Progress - " + values[0]);

        // Updates that arrive after cancel are dropped, so a cancelled download shows no further
        // progress.
        if(getDownloadCallback() != null && !isCancelled()){
            getDownloadCallback().onDownloadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A non-null result is a failure. ENOSPC is checked first, then texts containing
        // "connect", or "hostname" while the device reports no connection. Each branch passes its
        // own code (2, 1 or 4) to triggerDownloaded, and the partial file is deleted afterwards.
        if(result != null){
            String message;

            if(result.contains("ENOSPC")){
                message = LVATabUtilities.mainActivity.getString(R.string.no_space_left_on_device);

                if(getDownloadCallback() != null){
                    getDownloadCallback().onFailed(message);
                }
                LVADownloadManager.getInstance().triggerDownloaded(video, 2);
            }else if(result.toLowerCase().contains("connect")
                || (result.toLowerCase().contains("hostname") && !LVATabUtilities.isConnected())){
                message = LVATabUtilities.mainActivity.getString(R.string.no_internet_connection);

                if(getDownloadCallback() != null){
                    getDownloadCallback().onFailed(message);
                }
                LVADownloadManager.getInstance().triggerDownloaded(video, 1);
            }else{
                if(getDownloadCallback() != null){
                    getDownloadCallback().onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
                    LVADownloadManager.getInstance().triggerDownloaded(video, 4);
                }else {
                    LVADownloadManager.getInstance().triggerDownloaded(video, 4);
                }
            }

            deleteFailDownloadFile();
        }else{
            // Code 3 is sent only when DownloadSharePreferences already holds a status for this
            // video id.
            if(!TextUtils.isEmpty(DownloadSharePreferences.getInstance().getStatusVideo(video.getVideoId()))){
                LVADownloadManager.getInstance().triggerDownloaded(video, 3);
            }

            if(getDownloadCallback() != null){
                getDownloadCallback().onCompleted();
            }

            Utilities.reloadDownloadFragment();
        }

        // Runs after both success and failure, so setDownloadCallback and cancelDownloadVideo no
        // longer find this task.
        removeTaskFromMap();

        Log.d("BRIDENO", "onPostExecute: remove asyncTask in LVATabUtilities.videoDownloadTasks");
    }

    protected void deleteFailDownloadFile(){
        if(video == null){
            return;
        }
        VideoDownloader.getInstance().deleteDownloadFile(video);
    }

    protected void removeTaskFromMap(){
        if(video == null){
            return;
        }
        VideoDownloader.getInstance().removeFromMap(video.getVideoId());
    }

    /**
     * Returns the empty string when video is null.
     */
    protected String getPathStorage(){
        if(video != null){
            return Config.getNewPathStorageDownloadedVideos(video.getVideoId());
        }
        return "";
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing video makes deleteFailDownloadFile and removeTaskFromMap return early;
        // cancelDownloadVideo removes the map entry and deletes the files itself.
        video = null;
    }

    /**
     * Returns null unless VideoDownloader's single callback has a callback id equal to this
     * video's id.
     */
    private DownloadCallback getDownloadCallback(){
        return VideoDownloader.getInstance().getDownloadCallback(video.getVideoId());
    }
}
