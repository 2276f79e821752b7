package com.brideno.core.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;

/**
 * Base of the app's own activities.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the app's nav-bar title image (app property NavBarTitleImage, a bundled drawable named
     * after the file, or a URL for Pivotshare); hides the view when there is none.
     */
    protected void setupTitle(ImageView titleImage) {
        String navBarTitleImage = LVATabUtilities.getAppProperty("NavBarTitleImage");
        if (titleImage == null) return;
        if (TextUtils.isEmpty(navBarTitleImage)) {
            titleImage.setVisibility(View.GONE);
            return;
        }
        titleImage.setVisibility(View.VISIBLE);
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            Glide.with(this).load(navBarTitleImage).fitCenter().into(titleImage);
        } else {
            Glide.with(this).load(getResources().getIdentifier(navBarTitleImage.split("\\.")[0], "drawable", getPackageName())).into(titleImage);
        }
    }
}
