/*
 * Runs one download. onPreExecute reports 0 percent, and doInBackground streams the URL into the
 * subclass's temp file and publishes percentages. onPostExecute then renames the temp file to the
 * real file and reports status 3, or maps the recorded error text to a status and a localized
 * message. Progress and results go to the DownloadCallback the subclass returns at each step,
 * which may be null, and to the customPostExecute or customErrorExecute hooks. After success or
 * failure, triggerQueued forwards the status to LVADownloadManager.
 */
package com.brideno.refactor.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the param's URL into the temp file, then moves it to the real file. The result is the
 * real file's path; a failure is reported with a message (the statuses are VideoDownloadTask's:
 * 1 no connection, 2 no space left, 4 error).
 */
public abstract class DownloadFileAsync extends AsyncTask<String, Integer, String> {

    /**
     * Fixed for the task's life; supplies the URL, id and kind used at every step.
     */
    private final IParamDownload param;
    /**
     * Set only on the failure paths of doInBackground or when the rename fails; onPostExecute maps
     * its text to a status.
     */
    private String error;

    public DownloadFileAsync(IParamDownload param) {
        this.param = param;
    }

    public IParamDownload getParam() {
        return param;
    }

    protected abstract DownloadCallback getDownloadCallback();

    public abstract File getRealFile(IParamDownload param);

    public abstract File getTempFile(IParamDownload param);

    protected abstract void customPostExecute(String result);

    protected abstract void customErrorExecute(String result);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The callback is fetched again at each step, so a callback attached or removed
        // mid-download takes effect from the next update.
        DownloadCallback callback = getDownloadCallback();
        if (callback != null)
            callback.onDownloadProgress(0);
    }

    /**
     * Returns the temp file's path, or null on failure. The move to the real file happens on the
     * main thread, so a download cancelled there never leaves a real file.
     */
    @Override
    protected String doInBackground(String... strings) {
        // The subclass's temp file; the stream never writes the real file directly.
        File temp = getTempFile(param);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(param.getUrlPlay()).openConnection();
            // Any status but 200, including other 2xx codes, fails here before the temp file is
            // opened, so no file is left behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "Server returned HTTP " + connection.getResponseCode();
                return null;
            }
            // This is -1 when the server sends no length; then no percentages are published until
            // completion.
            int length = connection.getContentLength();
            long total = 0;
            byte[] data = new byte[4096];
            int count;
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(temp)) {
                // Cancellation is checked between reads of up to 4096 bytes. A cancelled loop
                // exits normally and still returns the temp path, which onCancelled deletes.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    output.write(data, 0, count);
                    total += count;
                    // total is a long, so total * 100 cannot overflow: 1,500,000 of 3,000,000
                    // bytes gives 150,000,000 / 3,000,000 = 50.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            }
            return temp.getPath();
        } catch (Exception e) {
            // Any exception, including one from the streams, deletes the partial temp file, and
            // its text later decides the status.
            error = e.toString();
            temp.delete();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onCancelled(String result) {
        // AsyncTask calls this instead of onPostExecute after a cancel; a non-null result is the
        // temp path, so the partial file is removed.
        if (result != null)
            new File(result).delete();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        DownloadCallback callback = getDownloadCallback();
        if (callback != null)
            callback.onDownloadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        DownloadCallback callback = getDownloadCallback();
        // Without a temp path there is nothing to move, so real stays null and the failure path
        // runs.
        File real = result == null ? null : getRealFile(param);
        // When renameTo returns false, an error is recorded and the failure path runs, leaving the
        // temp file in place.
        if (real != null && !new File(result).renameTo(real))
            error = "Cannot move " + result + " to " + real;
        else if (real != null) {
            // On success the hook gets the real path first, then the callback completes, then
            // status 3 is forwarded.
            customPostExecute(real.getPath());
            if (callback != null)
                callback.onCompleted();
            triggerQueued(3);
            return;
        }
        int status;
        String message;
        // ENOSPC is tested first and matched case-sensitively, so a no-space error that also
        // mentions "connect" still gets status 2.
        if (error.contains("ENOSPC")) {
            status = 2;
            message = LVATabUtilities.context.getString(R.string.no_space_left_on_device);
        } else if (error.toLowerCase().contains("connect")
                || (error.toLowerCase().contains("hostname") && !LVATabUtilities.isConnected())) {
            // Reached when the text contains "connect" in any case, or "hostname" while the device
            // reports no connection; a hostname error while online becomes status 4. "Server
            // returned HTTP 404" matches none of these tests, so it also gets 4.
            status = 1;
            message = LVATabUtilities.context.getString(R.string.no_internet_connection);
        } else {
            status = 4;
            message = LVATabUtilities.context.getString(R.string.dv_message_download_video_error);
        }
        // Localized once; the same text goes to the hook and to the callback.
        message = LVATabUtilities.getLocalizedString(message);
        customErrorExecute(message);
        if (callback != null)
            callback.onFailed(message);
        triggerQueued(status);
    }

    /**
     * Like VideoDownloadTask, only items a collection download queued (they have a stored
     * status) are reported.
     */
    private void triggerQueued(int status) {
        DownloadSharePreferences prefs = DownloadSharePreferences.getInstance();
        DataDownloadType type = param.getDataDownloadType();
        // Only VIDEO and RESOURCE params are checked, so a COLLECTION-type param is never
        // forwarded from here.
        if ((type == DataDownloadType.RESOURCE && !TextUtils.isEmpty(prefs.getStatusResource(param.getDownloadId())))
                || (type == DataDownloadType.VIDEO && !TextUtils.isEmpty(prefs.getStatusVideo(param.getDownloadId()))))
            LVADownloadManager.getInstance().triggerDownloaded(param, status);
    }
}
