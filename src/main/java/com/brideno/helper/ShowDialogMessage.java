/*
 * Shows the app's alert dialogs, mostly built with AlertDialog.Builder on a light or dark device
 * theme, with text passed through getLocalizedString. Most methods show nothing unless the target
 * activity exists and is not finishing; those using the shared LVATabUtilities.mainActivity also
 * require its status to be PLAY. Most dialogs first pass through setupDialogHideStatusBar, which
 * in landscape applies immersive system UI flags to the dialog window. Many also attach a dismiss
 * listener that calls Utilities.hideSystemUI on the activity. The subscription dialogs chain: the
 * website button of one opens a second dialog when no link is configured.
 */
package com.brideno.helper;

import static com.brideno.core.LVATabUtilities.getLocalizedString;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.navigator.MainActivity;

public class ShowDialogMessage {

    /**
     * Immersive-sticky flag set that lays the content out behind both system bars and hides the
     * navigation bar and the status bar. setupDialogHideStatusBar applies it to dialog decor views
     * in landscape.
     */
    private static int UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void showNoSearch() {
        // Shown only while mainActivity exists, is not finishing and is in PLAY status; otherwise
        // the call does nothing and the user gets no feedback.
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
            AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_search_results_found)))
                    .setMessage(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.try_a_different_filter)))
                    .setPositiveButton(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        // The handler is empty: the OK button only closes the dialog, which
                        // AlertDialog does by itself after a button click.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            // Unlike the showDialog variants, this sets no dismiss listener, so hideSystemUI is
            // not called when this dialog closes.
            setupDialogHideStatusBar(alertDialog, LVATabUtilities.mainActivity);
            alertDialog.show();
        }
    }

    public static void showConfirmPremium() {
        // Shows a title-only confirmation: the localized text becomes the title, and the null
        // message leaves the dialog without a body. The string is read through
        // LVATabUtilities.context.
        showConfirm(getLocalizedString(LVATabUtilities.context.getString(R.string.access_premium_features_and_content)), null);
    }

    /**
     * Has no activity-state check and skips setupDialogHideStatusBar, so it requires mainActivity
     * to be non-null and alive when called. The title is shown as passed, while the message is
     * localized first; a null for either omits that part.
     */
    public static void showConfirm(String titleText, String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (titleText != null) builder.setTitle(titleText);
        if (messageText != null) builder.setMessage(getLocalizedString(messageText));
        builder.setPositiveButton(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showDialog(final String title, final String msg, final DialogInterface.OnClickListener positive) {
        // Uses the same guard as showNoSearch. The caller's listener runs on OK, and once the
        // dialog closes by any means, the dismiss listener calls Utilities.hideSystemUI on
        // mainActivity.
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
            AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getLocalizedString(title))
                    .setMessage(getLocalizedString(msg))
                    .setPositiveButton(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), positive)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            Utilities.hideSystemUI(LVATabUtilities.mainActivity);
                        }
                    })
                    .create();
                    setupDialogHideStatusBar(alertDialog, LVATabUtilities.mainActivity);
                    alertDialog.show();
        }
    }

    /**
     * Variant without a callback: OK only closes the dialog, and the dismiss listener then calls
     * hideSystemUI.
     */
    public static void showDialog(final String title, final String msg) {
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
            AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getLocalizedString(title))
                    .setMessage(getLocalizedString(msg))
                    .setPositiveButton(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Utilities.hideSystemUI(LVATabUtilities.mainActivity);
                        }
                    }).create();
                    setupDialogHideStatusBar(alertDialog, LVATabUtilities.mainActivity);
                    alertDialog.show();
        }
    }

    public static void showAlertSubscription() {
        // Two-choice subscription prompt with no title. The positive button calls
        // LVATabUtilities.openMySubscriptionsInGooglePlay, and the negative button handles the
        // website route.
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
            final AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .create();
            setupDialogHideStatusBar(alertDialog, LVATabUtilities.mainActivity);
            alertDialog.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.message_sign_up_via_app_or_website)));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.App)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LVATabUtilities.openMySubscriptionsInGooglePlay();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.website)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String websiteSubscriptionLink = GetUrlPropertiesApp.getWebsiteSubscriptionLink();
                    // An empty or null link falls through to
                    // showAlertManageSubscriptionViaWebsite. The return keeps opening the browser
                    // and showing that follow-up dialog mutually exclusive.
                    if (!TextUtils.isEmpty(websiteSubscriptionLink)) {
                        LVATabUtilities.openBrowser(websiteSubscriptionLink);
                        return;
                    }
                    showAlertManageSubscriptionViaWebsite();
                }
            });
            // Styling waits for onShow because getButton returns null until the dialog has been
            // created, so the buttons and the message view are only reachable once it is shown.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Any exception while styling, such as a null view or a failed cast, is
                    // swallowed, and the remaining steps keep their default appearance.
                    try {
                        Button pos = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        Button neg = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        TextView message = ((AlertDialog) dialog).findViewById(android.R.id.message);
                        message.setTypeface(message.getTypeface(), Typeface.BOLD);
                        message.setGravity(Gravity.CENTER);
                        message.setTextColor(Color.BLACK);
                        pos.setTextColor(GetPropertiesApp.getHighlightHEX());
                        pos.setTypeface(pos.getTypeface(), Typeface.BOLD);
                        neg.setTextColor(GetPropertiesApp.getHighlightHEX());
                        neg.setTypeface(pos.getTypeface(), Typeface.BOLD);
                        // Both buttons get the same LayoutParams object with weight 10, so equal
                        // weights split the row's spare space evenly between them. If the params
                        // are not LinearLayout.LayoutParams, the cast throws and the catch skips
                        // the rest.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pos.getLayoutParams();
                        layoutParams.weight = 10.0f;
                        pos.setLayoutParams(layoutParams);
                        neg.setLayoutParams(layoutParams);
                    } catch (Exception e) {

                    }
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Only reached from the website button when no subscription link is set. It has a single OK
     * button that dismisses it, and it rechecks the mainActivity PLAY guard, so it may not appear
     * if the state has changed in between.
     */
    private static void showAlertManageSubscriptionViaWebsite() {
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
            final AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .create();
            setupDialogHideStatusBar(alertDialog, LVATabUtilities.mainActivity);
            alertDialog.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.message_login_website_to_manage_your_subscription)));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        Button pos = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        Button neg = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        TextView message = ((AlertDialog) dialog).findViewById(android.R.id.message);

                        message.setGravity(Gravity.CENTER);
                        message.setTextColor(Color.BLACK);
                        message.setTypeface(message.getTypeface(), Typeface.BOLD);
                        pos.setTextColor(GetPropertiesApp.getHighlightHEX());
                        pos.setTypeface(pos.getTypeface(), Typeface.BOLD);
                        neg.setTextColor(GetPropertiesApp.getHighlightHEX());
                        neg.setTypeface(pos.getTypeface(), Typeface.BOLD);
                    } catch (Exception e) {

                    }
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Activity-based variant: it only checks that the activity exists and is not finishing, with
     * no PLAY status requirement, and calls hideSystemUI on that same activity when the dialog is
     * dismissed.
     */
    public static void showDialog(final Activity activity, final String title, final String msg, final DialogInterface.OnClickListener positive) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getLocalizedString(title))
                .setMessage(getLocalizedString(msg))
                .setPositiveButton(getLocalizedString(activity.getString(R.string.ok)), positive)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Utilities.hideSystemUI(activity);
                    }
                })
                .create();
        setupDialogHideStatusBar(alertDialog, activity);
        alertDialog.show();
    }

    public static void showDialog(final Activity activity, final String title, final String msg, final DialogInterface.OnClickListener positive, final String pos, final DialogInterface.OnClickListener negative, final String neg) {
        if (activity == null || activity.isFinishing()) return;
        // The theme follows GetPropertiesApp.isDark. An empty or null title or message becomes
        // null, so that area is omitted. A null button label falls back to the localized yes or
        // no, while a supplied label is shown as given, without localization.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, GetPropertiesApp.isDark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(TextUtils.isEmpty(title) ? null : getLocalizedString(title))
                .setMessage(!TextUtils.isEmpty(msg) ? getLocalizedString(msg) : null)
                .setPositiveButton(pos == null ? getLocalizedString(activity.getString(R.string.yes)) : pos, positive)
                .setNegativeButton(neg == null ? getLocalizedString(activity.getString(R.string.no)) : neg, negative)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Utilities.hideSystemUI(activity);
                    }
                })
                .create();
        setupDialogHideStatusBar(alertDialog, activity);
        alertDialog.show();
    }

    /**
     * Acts only in landscape; portrait dialogs are left unchanged. The window is made
     * non-focusable while the immersive flags are set on its decor view, then made focusable
     * again. peekDecorView does not create the decor, so if it is not built yet, only the flag
     * toggling happens.
     */
    private static void setupDialogHideStatusBar(AlertDialog alertDialog, Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                View decorView = window.peekDecorView();
                if (decorView != null) decorView.setSystemUiVisibility(UI_FLAGS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * A button appears only for a non-null listener: a null listener gets a null label, and
     * AlertDialog hides buttons with empty text. For example, passing only negative gives a dialog
     * with a single localized Cancel button.
     */
    public static void showDialogDeleteAllDownload(final Activity activity, final String title, final String msg, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog alertDialog = new AlertDialog.Builder(activity, GetPropertiesApp.isDark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(TextUtils.isEmpty(title) ? null : getLocalizedString(title))
                .setMessage(TextUtils.isEmpty(msg) ? null : getLocalizedString(msg))
                .setPositiveButton(positive == null ? null :  getLocalizedString(activity.getString(R.string.yes)), positive)
                .setNegativeButton(negative != null ? getLocalizedString(activity.getString(R.string.cancel)) : null, negative)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Utilities.hideSystemUI(activity);
                    }
                }).create();
                setupDialogHideStatusBar(alertDialog, activity);
                alertDialog.show();
    }
}
