/*
 * Static helpers that style a given title TextView with the nav-bar highlight color and make it
 * visible. Nav-bar text is start-aligned and vertically centered with font style 1, while a plain
 * title is centered with style 4. Either method returns without change when the view or the text
 * is null.
 */
package com.brideno.refactor.toolbar;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

public class SetUpToolbar {

    public static void setupNavBarText(final TextView titleText, String navBarTitle) {
        if (titleText == null || navBarTitle == null) return;
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setText(navBarTitle);
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        FontHandler.setupFont(titleText, 1);
        titleText.setVisibility(View.VISIBLE);
    }

    public static void setupTitleToolbar(final TextView titleText, String title) {
        if (titleText == null || title == null) return;
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setText(title);
        titleText.setGravity(Gravity.CENTER);
        FontHandler.setupFont(titleText, 4);
        titleText.setVisibility(View.VISIBLE);
    }
}
