/*
 * Drives a running MainActivity through TestApp to check account behaviour end to end: signing in
 * on the purchase options screen, signing out from the left menu, and unlocking products bought
 * outside the app. The app talks to a local HTTP server whose address comes from TestApp.server.
 * The helpers also call that server directly, using the app id, customer id and access token the
 * app stored at sign-in, to check what it holds. Sign-in, sign-out and purchase refreshes finish
 * asynchronously, so the tests wait with TestApp.idleUntil or idleFor before asserting. tearDown
 * stops the app so the next test starts fresh.
 */
package com.brideno.core.purchase_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sign-in on the purchase options screen, sign-out from the left menu (job 24) and the customer's
 * external purchases (job 26), against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /** Opens the purchase options screen from the left menu's sign-in entry and submits the form. */
    public static OptionPurchaseFragment signIn(MainActivity activity, String email, String password) throws Exception {
        // Opens the screen only when it is not already in front, so a second call after a failed
        // attempt reuses the open form.
        if (!(FullScreenNavigator.getCurrentFragment() instanceof OptionPurchaseFragment)) {
            activity.findViewById(R.id.tv_sign_in).performClick();
            // Idles so that the navigation started by the click has happened before the current
            // fragment is read.
            TestApp.idleFor(0);
        }
        OptionPurchaseFragment screen = (OptionPurchaseFragment) FullScreenNavigator.getCurrentFragment();
        ((EditText) screen.requireView().findViewById(R.id.purchase_email)).setText(email);
        ((EditText) screen.requireView().findViewById(R.id.purchase_password)).setText(password);
        // The click only starts sign-in, so callers must wait for the outcome, as the tests do
        // with idleUntil.
        screen.requireView().findViewById(R.id.purchase_sign_in).performClick();
        return screen;
    }

    /**
     * Sends a request straight to the test server and returns only the HTTP status code.
     */
    private static int call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // A non-null form is sent as a URL-encoded body in UTF-8, and a null form sends no body.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request if it has not gone yet and blocks for the reply.
        return connection.getResponseCode();
    }

    /**
     * Builds the query that identifies the customer from the values the app stored, so it only
     * makes sense after sign-in.
     */
    private static String auth() {
        return "appId=" + LVATabUtilities.getAppId() + "&customerId=" + Utilities.getExternalCustomerID()
                + "&accessToken=" + SharedPreferences.getAccessToken();
    }

    @Test
    public void signInStoresTheAccountAndSignOutClearsEveryField() throws Exception {
        MainActivity activity = TestApp.start();
        // Every device has an id; Robolectric's has none until set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // A wrong password leaves the customer signed out and shows the failure text from the
        // app's resources.
        OptionPurchaseFragment screen = signIn(activity, "ana@example.com", "wrong");
        TextView message = screen.requireView().findViewById(R.id.purchase_message);
        // The message arrives asynchronously, so the test waits until it has any text before
        // comparing.
        TestApp.idleUntil(() -> message.getText().length() > 0);
        assertEquals(activity.getString(R.string.purchase_sign_in_failed), message.getText().toString());
        assertFalse(Utilities.userIsSignedIn());

        // Reuses the screen that is already open and submits the correct password.
        signIn(activity, "ana@example.com", "demo-pass-1");
        TestApp.idleUntil(Utilities::userIsSignedIn);
        // The account fields are read back from preferences, and the avatar is checked only by how
        // its path ends.
        assertEquals("cust-1", Utilities.getExternalCustomerID());
        assertEquals("ana@example.com", Utilities.getCustomerEmail());
        assertEquals("Ana Lee", SharedPreferences.getUserName(activity));
        assertEquals("demo-pass-1", SharedPreferences.getPassword(activity));
        assertTrue(SharedPreferences.getAvatar(activity).endsWith("media/avatar.png"));
        // On success the form is hidden and the menu's sign-in entry disappears.
        assertEquals(View.GONE, screen.requireView().findViewById(R.id.purchase_sign_in_form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sign_in).getVisibility());
        // The query is built once while signed in. After sign-out it still carries the old token,
        // so it shows whether the server revoked that token.
        String favourites = "api2_get_favourites.php?" + auth();
        assertEquals(200, call("GET", favourites, null));

        // A paid Play purchase (built here; the stand-in never pays) stores the product's flag.
        Purchase paid = new Purchase(new JSONObject().put("orderId", "GPA.1").put("productId", "demo.pdfguide")
                .put("purchaseState", 0).put("purchaseToken", "t1").toString(), "");
        // An OK result with a purchase in state 0 stores PURCHASE_KEY plus the product id as true.
        BillingHandler.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(paid));
        // The preferences file named after the package holds the purchase flags and customer
        // fields checked here.
        android.content.SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Utilities.PURCHASE_KEY + "demo.pdfguide", false));

        // Pops the purchase screen so the sign-out entry on the activity can be clicked.
        activity.getSupportFragmentManager().popBackStack();
        activity.findViewById(R.id.sign_out).performClick();
        // The API is told: the device's token stops working.
        TestApp.idleUntil(() -> call("GET", favourites, null) == 401);
        // Sign-out writes empty strings rather than removing the keys, so getString with a null
        // default returns "". The purchase flag reads false even with a true default, so it is
        // stored as false.
        assertFalse(Utilities.userIsSignedIn());
        assertEquals("", Utilities.getCustomerEmail());
        assertEquals("", SharedPreferences.getUserName(activity));
        assertEquals("", SharedPreferences.getAvatar(activity));
        assertEquals("", prefs.getString("VHXCustomerID", null));
        assertEquals("", prefs.getString("CustomerName", null));
        assertFalse(prefs.getBoolean(Utilities.PURCHASE_KEY + "demo.pdfguide", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sign_in).getVisibility());
    }

    @Test
    public void externalPurchasesUnlockOnlyWhenTheServerListChanged() throws Exception {
        MainActivity activity = TestApp.start();
        signIn(activity, "ben@example.com", "demo-pass-2");
        TestApp.idleUntil(Utilities::userIsSignedIn);
        // The receiver is registered only after this wait, so broadcasts sent during sign-in are
        // not counted.
        TestApp.idleFor(1000);
        final AtomicInteger lockBroadcasts = new AtomicInteger();
        // Counts each ACTION_LOCK_VIDEOS local broadcast, and the test expects exactly one per
        // change in the server's list.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lockBroadcasts.incrementAndGet();
            }
        }, new IntentFilter(Utilities.ACTION_LOCK_VIDEOS));
        // The product instance is held so that isPurchased can be polled on that same object.
        Product studio = BillingHandler.getInstance().getVidAppProducts().get("demo.studio");

        ViewPager pager = activity.findViewById(R.id.tab_items_pager);
        // Before the outside purchase, the page tagged v2 shows its lock.
        assertEquals(View.VISIBLE, pager.findViewWithTag("v2").findViewById(R.id.symbolLock).getVisibility());

        // Bought on the website: the server lists it, so the product unlocks and the locks refresh.
        assertEquals(200, call("POST", "api2_save_purchase.php", auth() + "&productId=demo.studio&orderId=web-1"));
        // The fetch completes asynchronously, hence the polling on the product and on the
        // broadcast count.
        activity.getIntegrationVidApp().getExternalPurchases();
        TestApp.idleUntil(studio::isPurchased);
        TestApp.idleUntil(() -> lockBroadcasts.get() == 1);
        // The home tab's pages follow: the video it sells loses its lock.
        assertEquals(View.GONE, pager.findViewWithTag("v2").findViewById(R.id.symbolLock).getVisibility());
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(Utilities.PURCHASE_KEY + "demo.studio", false));
        // Only the product the server lists unlocks, and demo.monthly stays unpurchased.
        assertFalse(BillingHandler.getInstance().getVidAppProducts().get("demo.monthly").isPurchased());

        // Asked again with nothing new on the server: nothing is refreshed.
        activity.getIntegrationVidApp().getExternalPurchases();
        // The list has not changed, so after waiting no second lock broadcast has been sent.
        TestApp.idleFor(1500);
        assertEquals(1, lockBroadcasts.get());
    }
}
