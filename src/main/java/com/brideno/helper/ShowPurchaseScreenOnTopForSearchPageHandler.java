package com.brideno.helper;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

/**
 * Opens the purchase screen for an unpurchased video over whatever screen is in front, the search
 * results included.
 */
public class ShowPurchaseScreenOnTopForSearchPageHandler {

    public static void showPurchaseScreenVideo(Video video) {
        Utilities.showPurchaseScreen(new ItemToPurchase("video", video.getVideoId()));
    }
}
