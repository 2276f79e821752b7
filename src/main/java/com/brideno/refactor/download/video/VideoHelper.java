/*
 * Routes single-video download work by filename: names ending in .pdf go to PDFDownloader, all
 * others to VideoDownloader. getUrlDownloadVideo is how the download use cases decide whether a
 * video is on disk, with an empty string meaning it is not.
 */
package com.brideno.refactor.download.video;

import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.pdf.PDFDownloader;

import java.io.File;

/**
 * Entry points for single video downloads.
 */
public class VideoHelper {

    /**
     * The downloaded file's path (a video's at the new location, else at the old one), else "".
     */
    public static String getUrlDownloadVideo(Video video) {
        if (isPdf(video))
            return PDFDownloader.getInstance().hasDownloaded(video) ? PDFDownloader.getInstance().getDownloadFile(video).getPath() : "";
        // The new location is a directory plus the video id as the file name. The old location is
        // a full file path.
        File file = new File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()), video.getVideoId());
        // length() is 0 both for a missing file and for an empty one, so a zero-byte file counts
        // as absent.
        if (file.length() == 0)
            file = new File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
        return file.length() != 0 ? file.getPath() : "";
    }

    public static void download(Video video, DownloadCallback callback) {
        // A null callback leaves the callback already set on the shared VideoDownloader in place.
        if (callback != null)
            VideoDownloader.getInstance().setDownloadCallback(callback);
        VideoDownloader.getInstance().download(video);
    }

    public static void cancel(Video video) {
        VideoDownloader.getInstance().cancelDownloadVideo(video);
    }

    public static void delete(Video video) {
        // For a PDF both downloaders are asked to delete, because VideoDownloader's delete runs
        // unconditionally.
        if (isPdf(video))
            PDFDownloader.getInstance().deleteDownloaded(video);
        VideoDownloader.getInstance().deleteDownloadFile(video);
    }

    public static DownloadStatus getStatusDownload(Video video) {
        return isPdf(video) ? PDFDownloader.getInstance().getDownloadStatus(video) : VideoDownloader.getInstance().getDownloadStatus(video);
    }

    /**
     * PDF "videos" are downloaded by PDFDownloader.
     */
    private static boolean isPdf(Video video) {
        return video.getOriginalFilename() != null && video.getOriginalFilename().endsWith(".pdf");
    }
}
