/*
 * Downloads one MP3 for the shared Mp3Downloader and shows its progress on the DownloadMp3Layout
 * registered under the same download id. The layout is looked up on every event rather than kept,
 * so a view attached or removed mid-download is followed and a missing one is skipped. On success
 * or error it shows a toast, sets the layout state and removes itself from the downloader's task
 * map.
 */
package com.brideno.refactor.download.mp3;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import com.brideno.audio.DownloadMp3Layout;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.DownloadFileAsync;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

class Mp3Task extends DownloadFileAsync {

    public Mp3Task(IParamDownload paramDownload) {
        super(paramDownload);
    }

    @Override
    public File getRealFile(IParamDownload paramDownload) {
        return Mp3Downloader.getInstance().createdRealFile(paramDownload);
    }

    @Override
    public File getTempFile(IParamDownload paramDownload) {
        return Mp3Downloader.getInstance().createdTempFile(paramDownload);
    }

    @Override
    @CallSuper
    protected void onPreExecute() {
        super.onPreExecute();
        // Starts the bar at 10 percent before any bytes arrive.
        if (getLayout() != null)
            getLayout().updatePercentProgressBar(10);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Values of 10 or below are skipped so the bar never falls back under the starting mark; 5
        // is ignored, while 42 is shown.
        if (getLayout() != null && values[0] > 10) {
            getLayout().updatePercentProgressBar(values[0]);
        }
    }

    @Override
    protected void customErrorExecute(String result) {
        Toast toast = Toast.makeText(LVATabUtilities.mainActivity, result,
                Toast.LENGTH_SHORT);
        // getView can return null; centring is then skipped and the toast still shows.
        TextView tv = toast.getView() == null ? null : toast.getView().findViewById(
                android.R.id.message);
        if (tv != null)
            tv.setGravity(Gravity.CENTER);
        toast.show();
        if (getLayout() != null)
            getLayout().updatePending();
        // Removing the task lets getDownloadStatus fall back to the file and the stored status.
        Mp3Downloader.getInstance().removeDownloadTask(getParam().getDownloadId());
    }

    @Override
    protected void customPostExecute(String result) {

        Toast toast = Toast.makeText(LVATabUtilities.mainActivity,
                LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                        .getString(R.string.download_complete))
                        + "\n" + getParam().getTitle(), Toast.LENGTH_SHORT);
        TextView tv = toast.getView() == null ? null : toast.getView().findViewById(
                android.R.id.message);
        if (tv != null)
            tv.setGravity(Gravity.CENTER);
        toast.show();

        if (getLayout() != null)
            getLayout().updateCompleted();
        Mp3Downloader.getInstance().removeDownloadTask(getParam().getDownloadId());
        // Runs after the task is removed, so status checks made from here see no running task.
        Utilities.reloadAudioFragment();
    }

    @Override
    protected DownloadCallback getDownloadCallback() {
        return null;
    }

    public DownloadMp3Layout getLayout() {
        return Mp3Downloader.getInstance().getLayout(getParam().getDownloadId());
    }


}
