package com.brideno.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.SignOutHandler;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The API side of signing out (job 24) and of purchases made outside the app (job 26).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        Settings.Secure.putString(LVATabUtilities.context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ApiCalls.signIn("ana@example.com", "demo-pass-1", "device-1");
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void signOutRemovesTheDeviceOnTheApi() throws Exception {
        final String auth = ApiCalls.auth();
        SignOutHandler.signOut();
        TestApp.idleUntil(() -> ApiCalls.call("api2_get_events.php?" + auth, null).contains("Not signed in"));
        assertFalse(Utilities.userIsSignedIn());
    }

    @Test
    public void purchaseSavedOnTheApiUnlocksItsProduct() throws Exception {
        ApiCalls.call("api2_save_purchase.php", ApiCalls.auth() + "&productId=demo.monthly.3&orderId=GPA.1&purchaseToken=t");
        LVATabUtilities.mainActivity.getIntegrationVidApp().getExternalPurchases();
        TestApp.idleUntil(() -> BillingHandler.getInstance().getVidAppProducts().get("demo.monthly").isPurchased());
        assertTrue(LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("StoredPurchasedValue" + "demo.monthly", false));
        assertFalse(BillingHandler.getInstance().getVidAppProducts().get("demo.studio").isPurchased());

        final Boolean[] empty = new Boolean[2];
        SavedSuccessPurchaseUseCase.isSaveSuccessPurchase("GPA.1", isEmpty -> empty[0] = isEmpty);
        SavedSuccessPurchaseUseCase.isSaveSuccessPurchase("GPA.2", isEmpty -> empty[1] = isEmpty);
        TestApp.idleUntil(() -> empty[0] != null && empty[1] != null);
        assertEquals(false, empty[0]);
        assertEquals(true, empty[1]);
    }
}
