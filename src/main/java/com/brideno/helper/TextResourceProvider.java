package com.brideno.helper;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

public class TextResourceProvider {

    /**
     * The word after a collection's item count, with its leading space: " videos" or " video".
     */
    public static String getLabelCollectionVideos(boolean plural) {
        return " " + LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(plural ? R.string.core_videos : R.string.core_video));
    }
}
