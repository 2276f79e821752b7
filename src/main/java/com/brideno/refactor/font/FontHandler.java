package com.brideno.refactor.font;

import android.graphics.Typeface;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;

/**
 * Applies the app's fonts (platform typefaces) by text role.
 */
public class FontHandler {

    /**
     * Styles 1, 4 and 5 (screen titles, menu entries, item titles) use the app's custom font in
     * bold; every other style uses it plain.
     */
    public static void setupFont(TextView textView, int style) {
        if (textView == null) {
            return;
        }
        boolean bold = style == 1 || style == 4 || style == 5;
        textView.setTypeface(LVATabUtilities.getCustomFont1(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Body text: the platform default font.
     */
    public static void setupFontForRest(TextView textView) {
        if (textView != null) {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
