package com.brideno.refactor.download.jpg;

import com.brideno.refactor.download.png.PNGDownloader;

/**
 * JPG images are stored and tracked like PNG images: same folder, name from the URL.
 */
public class JPGDownloader extends PNGDownloader {

    private static final JPGDownloader instance = new JPGDownloader();

    public static JPGDownloader getInstance() {
        return instance;
    }

    @Override
    public String getExtension() {
        return ".jpg";
    }
}
