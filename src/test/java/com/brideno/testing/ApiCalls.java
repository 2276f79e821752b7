package com.brideno.testing;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Direct calls to the API stand-in (TestApp.server) that stand for other clients (the React side,
 * another device), and signing a customer in the way the app stores it.
 */
public final class ApiCalls {

    private ApiCalls() {
    }

    /**
     * pathAndQuery is relative to the base URL; json, when not null, is POSTed. Returns the answer.
     */
    public static String call(String pathAndQuery, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.baseUrl() + pathAndQuery).openConnection();
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /**
     * Signs in on the API and stores the customer id, email and access token as the app does.
     */
    public static void signIn(String email, String password, String deviceId) throws Exception {
        JSONObject user = new JSONObject(call("api2_sign_in.php?appId=" + LVATabUtilities.getAppId(),
                new JSONObject().put("Email", email).put("Password", password).put("DeviceId", deviceId).toString()));
        Utilities.saveExternalCustomerID(user.getString("ExternalCustomerId"));
        Utilities.saveCustomerEmail(user.getString("Email"));
        SharedPreferences.saveAccessToken(user.getString("AccessToken"));
    }

    /**
     * The query of the signed-in customer's calls.
     */
    public static String auth() {
        return "appId=" + LVATabUtilities.getAppId() + "&customerId=" + Utilities.getExternalCustomerID()
                + "&accessToken=" + SharedPreferences.getAccessToken();
    }
}
