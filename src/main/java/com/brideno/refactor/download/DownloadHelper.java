package com.brideno.refactor.download;

import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.SharedPreferences;

import java.util.Collection;

public class DownloadHelper {

    /**
     * The file whose quality (the number in its size label, e.g. "720p") is the saved default,
     * else the best one below it, else the lowest one above it. Null when no file has a quality.
     */
    public static File getFileFollowQualityFromDefaultDownloadSetting(Collection<File> files) {
        int wanted = SharedPreferences.getDefaultQuality(LVATabUtilities.context);
        File below = null, above = null;
        for (File file : files) {
            int quality = getQuality(file);
            if (quality <= 0)
                continue;
            if (quality <= wanted) {
                if (below == null || quality > getQuality(below))
                    below = file;
            } else if (above == null || quality < getQuality(above)) {
                above = file;
            }
        }
        return below != null ? below : above;
    }

    private static int getQuality(File file) {
        String digits = file.getSize() == null ? "" : file.getSize().replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 6 ? 0 : Integer.parseInt(digits);
    }
}
