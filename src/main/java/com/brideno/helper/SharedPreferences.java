/*
 * Persists app settings and small pieces of user state in one private SharedPreferences file named
 * after the app's package name, through static getters and setters. Most accessors take a Context
 * and either do nothing or return a fixed fallback when it is null. The rest reach the file
 * through the static LVATabUtilities.mainActivity or LVATabUtilities.context fields, so they only
 * work once those fields are set. Writes go through apply(), except saveAccessToken, which uses
 * commit(). Each public pair shares one key constant, so a value written by a setter is read back
 * by the matching getter.
 */
package com.brideno.helper;

import android.content.Context;

import com.brideno.core.LVATabUtilities;

public class SharedPreferences {

    /**
     * Each constant names one entry in the package-named preferences file. Changing a key string
     * leaves data saved earlier under the old key, where the accessors no longer read it.
     */
    private static final String ID_VIDEO_KEY = "id_video_key";
    private static final String PASSWORD_KEY = "password_key";
    private static final String ALLOW_AUTO_PLAY = "allow_auto_play";
    private static final String DOWNLOAD_SETTING = "download_setting";
    private static final String ALLOW_BACKGROUND_AUDIO_SETTING = "allow_background_audio_setting";
    private static final String CONTINUE_VIDEO_IN_BACKGROUND_SETTING = "continue_video_in_background_setting";
    private static final String DEFAULT_QUALITY = "default_quality";
    private static final String EVENTS_CALENDAR = "events_calender";
    private static final String IS_SCHEDULED_TO_START = "is_scheduled_to_start";
    private static final String LATEST_ACTION_ALARM = "com.brideno.core.ACTION_ALARM";
    /**
     * This key is public and not final, so other code can read it or reassign it; getAccessToken
     * and saveAccessToken use whatever value it holds at call time.
     */
    public static String ACCESS_TOKEN = "accessToken";
    private static String USER_IMAGE_URL = "user_image_url";
    private static String USER_NAME = "user_name";

    private static final String CUSTOM_TERMS_ACCEPTED = "custom_terms_accepted";
    private static final String SHOW_ONBOARDSCREEN_FIRST_TIME = "show_onboardscreen_first_time";
    /**
     * Returns false both when nothing has been stored and when mainActivity is null, because
     * getBoolean falls back to false in both cases.
     */
    public static boolean isCustomTermsAccepted() { return getBoolean(CUSTOM_TERMS_ACCEPTED); }
    public static void setCustomTermAccepted(boolean accepted) {
        storeBoolean(CUSTOM_TERMS_ACCEPTED, accepted);
    }

    public static void setShowedOnBoardScreenFirstTime(boolean shown) {
        storeBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME, shown);
    }

    /**
     * Reads false until setShowedOnBoardScreenFirstTime(true) has run, because the shared boolean
     * default is false.
     */
    public static boolean isShowedOnBoardScreenFirstTime() {
        return getBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME);
    }

    /**
     * The write is dropped silently when mainActivity is null. apply() updates the in-memory copy
     * at once and writes to disk asynchronously.
     */
    private static void storeBoolean(String key, boolean value) {
        if (LVATabUtilities.mainActivity == null) return;
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when mainActivity is null or when the key is absent, so callers cannot tell
     * the two cases apart.
     */
    private static boolean getBoolean(String key) {
        if (LVATabUtilities.mainActivity == null) return false;
        return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * This method is public, so callers can write under any key. The write is skipped when
     * mainActivity is null.
     */
    public static void storeString(String key, String value) {
        if (LVATabUtilities.mainActivity == null) return;
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Reads through LVATabUtilities.context and returns "" both when that context is null and when
     * the key is missing.
     */
    public static String getString(String key) {
        if (LVATabUtilities.context == null) return "";
        return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    private static void storeInt(String key, int value) {
        if (LVATabUtilities.mainActivity == null) return;
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Returns -1 when mainActivity is null but 0 when the key has never been written, so only the
     * missing activity yields -1.
     */
    private static int getInt(String key) {
        if (LVATabUtilities.mainActivity == null) return -1;
        return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).getInt(key, 0);
    }

    //video id
    public static void storeIdVideo(String idVideo) {
        // Goes through storeString, so the id is not saved if mainActivity is null at call time.
        storeString(ID_VIDEO_KEY, idVideo);
    }

    public static String getIdVideo() {
        return getString(ID_VIDEO_KEY);
    }

    //notification
    public static void storeNotification(Context context, String id, boolean isNoti) {
        if (context == null) return;
        // Each id gets its own flag under a derived key; for example, id "42" is stored under
        // "notification-42", and a null id becomes "notification-null".
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification-" + id, isNoti).apply();
    }

    public static boolean getNotification(Context context, String id) {
        if (context == null) return false;
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("notification-" + id, false);
    }

    //password
    public static void storePassword(Context context, String password) {
        if (context == null) return;
        // A null password is saved as an empty string without going through AutoLoginCredential,
        // and it replaces any value stored before.
        if (password == null) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(PASSWORD_KEY, "").apply();
            return;
        }
        // In this path only the output of AutoLoginCredential.encrypt is written, not the password
        // as passed in.
        String encryptString = AutoLoginCredential.encrypt(password);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(PASSWORD_KEY, encryptString).apply();
    }

    public static String getPassword(Context context) {
        if (context == null) return "";
        // Passes the stored string to AutoLoginCredential.decryptString, or "" when nothing is
        // stored, so that method also receives the empty value written for a null password.
        return AutoLoginCredential.decryptString(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(PASSWORD_KEY, ""));
    }

    public static String getEventVideo(Context context) {
        if (context == null) return "";
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(EVENTS_CALENDAR, "");
    }

    public static void setEventsVideo(String events, Context context) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(EVENTS_CALENDAR, events).apply();
    }


    public static void saveUserName(Context context, String name) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(USER_NAME, name).apply();
    }

    public static String getUserName(Context context) {
        if (context == null) return "";
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(USER_NAME, "");
    }

    public static void saveUserAvatar(Context context, String url) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(USER_IMAGE_URL, url).apply();
    }

    public static String getAvatar(Context context) {
        if (context == null) return "";
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(USER_IMAGE_URL, "");
    }

    public static String getAccessToken() {
        // There is no null check here, so this requires LVATabUtilities.mainActivity to be set.
        // The result is "" when no token has been saved.
        return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).getString(ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(String token) {
        // commit() writes synchronously on the calling thread and returns only after the disk
        // write, unlike the apply() calls elsewhere; its boolean result is ignored. Like
        // getAccessToken, this requires mainActivity to be non-null.
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putString(ACCESS_TOKEN, token).commit();
    }

    public static void saveDownloadViaWifiSetting(Context context, boolean downloadViaWifi) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(DOWNLOAD_SETTING, downloadViaWifi).apply();
    }

    public static boolean getDownloadViaWifiSetting(Context context) {
        // Returns true both for a null context and for a missing key, so the setting reads as
        // enabled until it is saved as false.
        if (context == null) return true;
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(DOWNLOAD_SETTING, true);
    }

    public static boolean getAutoPlayValue(Context context) {
        // A null context yields true but a missing key yields false, so when nothing is saved the
        // result depends on which path is taken.
        if (context == null) return true;
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(ALLOW_AUTO_PLAY, false);
    }

    public static void setAutoPlay(Context context, boolean isAutoPlay) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(ALLOW_AUTO_PLAY, isAutoPlay).apply();
    }

    public static void saveContinueVideoInBackgroundSetting(Context context, boolean enable) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(CONTINUE_VIDEO_IN_BACKGROUND_SETTING, enable).apply();
    }

    public static boolean getContinueVideoInBackgroundSetting(Context context) {
        if (context == null) return true;
        // Defaults to true for a missing key as well as for a null context.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(CONTINUE_VIDEO_IN_BACKGROUND_SETTING, true);
    }

    public static void saveAllowBackgroundAudioSetting(Context context, boolean enable) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(ALLOW_BACKGROUND_AUDIO_SETTING, enable).apply();
    }

    public static boolean getAllowBackgroundAudioSetting(Context context) {
        if (context == null) return true;
        // Like getAutoPlayValue, this returns true for a null context and false when the key is
        // absent.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(ALLOW_BACKGROUND_AUDIO_SETTING, false);
    }

    public static void saveDefaultQuality(Context context, int quality) {
        if (context == null) return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(DEFAULT_QUALITY, quality  ).apply();
    }

    public static int getDefaultQuality(Context context) {
        // 1080 is returned both for a null context and when no quality has been saved; any int
        // stored by saveDefaultQuality comes back unchanged.
        if (context == null) return 1080;
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(DEFAULT_QUALITY, 1080);
    }

    /**
     * The flag is stored as a string rather than a boolean, and reads "" for a null context or a
     * missing entry.
     */
    public static String getIsScheduledToStart(Context context) {
        if (context != null)
            return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(IS_SCHEDULED_TO_START, "");
        return "";
    }

    /**
     * A null context skips the write. Passing a null value to putString removes the entry, so the
     * getter then returns "".
     */
    public static void setIsScheduledToStart(Context context, String value) {
        if (context != null)
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(IS_SCHEDULED_TO_START, value).apply();
    }

    /**
     * The key here is the LATEST_ACTION_ALARM string itself. The getter returns "" for a null
     * context or a missing entry.
     */
    public static String getLatestActionAlarm(Context context) {
        if (context != null)
            return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(LATEST_ACTION_ALARM, "");
        return "";
    }

    public static void setLatestActionAlarm(Context context, String value) {
        if (context != null)
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(LATEST_ACTION_ALARM, value).apply();
    }
}
