/*
 * Base fragment for browse screens: it inflates the layout a subclass names, paints the background
 * with the app's separator color, and fills a shared empty-state block from texts and an icon that
 * the subclass supplies. A static helper opens the video detail screen full screen, flagged as
 * launched from browse.
 */
package com.brideno.browse;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.exoPlayer.BaseVideoDetailScreenFragment;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

abstract public class BaseBrowseFragment extends LVAFragment {
    public static final String OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG = "open_detail_video_from_browse_screen";

    protected View contentView;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayout(), container, false);
        contentView.setBackgroundColor(GetPropertiesApp.getLineSeparate());
        return contentView;
    }

    /**
     * Expects the given view to contain text_no_video, text_description and image_body. Title and
     * description are parsed as HTML, and the icon is tinted with the normal text color.
     */
    public void showNoVideo(View view) {
        TextView tvTitle = view.findViewById(R.id.text_no_video);
        tvTitle.setBackgroundColor(GetPropertiesApp.getLineSeparate());
        tvTitle.setText(Html.fromHtml(getTitleTextNoVideo()));
        tvTitle.setTextColor(GetPropertiesApp.getTextNormal());
        FontHandler.setupFont(tvTitle, 4);

        TextView tvDescription = view.findViewById(R.id.text_description);
        tvDescription.setBackgroundColor(GetPropertiesApp.getLineSeparate());
        tvDescription.setText(Html.fromHtml(getDescriptionNoVideo()));
        tvDescription.setTextColor(GetPropertiesApp.getTextColorNoVideo());
        FontHandler.setupFont(tvDescription, 9);
        // Padding is applied only on the left and right, so the description's vertical padding
        // stays zero.
        int padding = (int) view.getResources().getDimension(R.dimen.browse_no_item_padding);
        tvDescription.setPadding(padding, 0, padding, 0);

        ImageView imageBody = view.findViewById(R.id.image_body);
        imageBody.setColorFilter(GetPropertiesApp.getTextNormal());
        imageBody.setImageDrawable(getResources().getDrawable(getDrawable()));
    }

    abstract protected String getTitleTextNoVideo();

    abstract protected String getDescriptionNoVideo();

    @DrawableRes
    abstract protected int getDrawable();

    @LayoutRes
    abstract protected int getLayout();

    /**
     * The detail fragment gets a bundle with the browse flag set to true, so it can tell it was
     * opened from browse. It is then shown through the full-screen navigator under the name
     * DetailsScreen.
     */
    public static void goToDetailVideo(String videoId, Tab tab){
        Bundle bundle = new Bundle();
        bundle.putBoolean(OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG, true);
        BaseVideoDetailScreenFragment detailFragment = BaseVideoDetailScreenFragment.newInstance(videoId);
        detailFragment.setArguments(bundle);
        FullScreenNavigator.open(detailFragment, "DetailsScreen");
    }
}
