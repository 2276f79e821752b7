/*
 * Stores MP3 files in a folder chosen by each download's parent id instead of one shared folder,
 * keeping the "<id>.mp3" and "<id>_temp" names. Most overrides only call super, but because
 * getDirStorage is overridden, those inherited paths land in the per-parent folder too.
 */
package com.brideno.refactor.download.mp3;

import com.brideno.helper.Config;
import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

class RefactorMp3Downloader extends Mp3Downloader {

    @Override
    public boolean hasDownloaded(IParamDownload paramDownload) {
        // Always false here; Mp3DownloaderAdapter overrides this with a file check.
        return false;
    }

    @Override
    public boolean deleteDownloaded(IParamDownload paramDownload) {
        File realFile = getDownloadFile(paramDownload);
        if (realFile.exists()) {
            realFile.delete();
        }
        File tempFile = getTempFile(paramDownload);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // Returns false after deleting, where the parent class returns true.
        return false;
    }

    @Override
    public boolean startDownload(IParamDownload paramDownload) {
        return super.startDownload(paramDownload);
    }

    @Override
    public boolean cancelDownload(IParamDownload paramDownload) {
        return super.cancelDownload(paramDownload);
    }

    @Override
    public File getDownloadFile(IParamDownload paramDownload) {
        // For id "7" with parent "3", this is "7.mp3" under the new MP3 path for "3".
        return getFile(paramDownload.getDownloadId() + getExtension(), getDirStorage(paramDownload));
    }

    @Override
    public File createdRealFile(IParamDownload paramDownload) {
        return super.createdRealFile(paramDownload);
    }

    @Override
    public File createdTempFile(IParamDownload paramDownload) {
        return super.createdTempFile(paramDownload);
    }

    @Override
    public File getTempFile(IParamDownload paramDownload) {
        return super.getTempFile(paramDownload);
    }

    @Override
    public String getExtension() {
        return super.getExtension();
    }

    @Override
    public String getDirStorage(IParamDownload paramDownload) {
       return Config.getNewPathDownloadedMp3(paramDownload.getParentId());
    }
}
