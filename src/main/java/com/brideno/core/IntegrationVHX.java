package com.brideno.core;

import android.util.Base64;

/**
 * Access to the VHX API.
 */
public class IntegrationVHX {

    /**
     * The VHX API key; a setting (IntegrationVidApp.loadSettings).
     */
    public static String apiKey;

    /**
     * The Authorization header of VHX API requests: basic auth with the API key as user name and
     * an empty password.
     */
    public static String getVHXHttpBasicAuthCredentials() {
        return "Basic " + Base64.encodeToString((apiKey + ":").getBytes(), Base64.NO_WRAP);
    }
}
