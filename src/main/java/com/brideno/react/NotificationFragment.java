/*
 * Hosts the "Notification" React component with the standard props, under a native toolbar showing
 * a localized bold title and a back arrow.
 */
package com.brideno.react;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

public class NotificationFragment extends ReactFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_notification;
    }

    @Override
    public String getMainComponentName() {
        return "Notification";
    }

    @Override
    public Bundle getInitialProperties() {
        return getStandardProperties();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
    }

    /**
     * Requires fragment_notification to contain toolbar, title_text and im_expand; these views are
     * used without null checks.
     */
    private void setupToolbar(View view) {
        view.findViewById(R.id.toolbar).setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        TextView titleText = view.findViewById(R.id.title_text);
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setTypeface(LVATabUtilities.getCustomFont1(), Typeface.BOLD);
        // The title passes through the app's localization lookup, so it can differ from the raw
        // string resource.
        titleText.setText(LVATabUtilities.getLocalizedString(getString(R.string.notifications_title)));

        ImageView expand = view.findViewById(R.id.im_expand);
        expand.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        // The arrow delegates to the activity's Back handling; getActivity is checked because the
        // fragment may already be detached when the tap arrives.
        expand.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }
}
