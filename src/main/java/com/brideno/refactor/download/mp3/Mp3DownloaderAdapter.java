package com.brideno.refactor.download.mp3;

import com.brideno.refactor.download.data.IParamDownload;

import java.io.File;

/**
 * Combines the old location, read through a plain Mp3Downloader, with the new per-parent location
 * inherited from RefactorMp3Downloader.
 */
class Mp3DownloaderAdapter extends RefactorMp3Downloader{

    private Mp3Downloader mp3Downloader;

    Mp3DownloaderAdapter(){
        mp3Downloader = new Mp3Downloader();
    }

    @Override
    public boolean deleteDownloaded(IParamDownload paramDownload) {

        // Clears the old location first. The super call then resolves this class's
        // getDownloadFile, which falls through to the new path once the old file is gone.
        mp3Downloader.deleteDownloaded(paramDownload);
        super.deleteDownloaded(paramDownload);
        if (getLayout(paramDownload.getDownloadId())!=null)
        getLayout(paramDownload.getDownloadId()).updatePending();
        return true;
    }

    @Override
    public boolean hasDownloaded(IParamDownload paramDownload) {
        File file = getDownloadFile(paramDownload);
        return  file!=null && file.exists();
    }

    @Override
    public File getDownloadFile(IParamDownload info) {
        // Files found at the old location are migrated to the new path
        File file = mp3Downloader.getDownloadFile(info);
        // Finding a file at the old path moves it as a side effect, so even a status check
        // migrates the file.
        if(file.exists()){
           return moveToNewPath(file,info);
        }else {
            return super.getDownloadFile(info);
        }

    }

    private File moveToNewPath(File file,IParamDownload info){

        // createdRealFile resolves getDirStorage on this instance, so the target is the new
        // per-parent directory.
        File newFile = createdRealFile(info);
        // A failed move leaves the audio at the old path, so that file is returned.
        return file.renameTo(newFile) ? newFile : file;

    }


}
