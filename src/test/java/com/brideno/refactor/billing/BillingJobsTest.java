/*
 * Drives the app's Play Billing flow on a started app. It checks which products get details and go
 * on sale, and what launching a purchase records. It also checks how paid purchases are consumed
 * or acknowledged and stored, how the manage-subscription entry chooses between Play's page and a
 * dialog, and the create-account screen that follows a purchase when no email is known. recordPlay
 * uses reflection to swap BillingHandler's billingClientLifecycle for a PlayRecorder and then
 * re-initialises the handler, so calls can be logged and held purchases injected. That field,
 * LVATabUtilities.appId and the dataSource field are shared static or singleton state, so tearDown
 * restores them after each test.
 */
package com.brideno.refactor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.CreateAccountFragment;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Billing (job 25) from the app's start, against the Play Billing stand-in, which answers unpaid;
 * paid purchases are built here only, as Play would deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    /** The app's billing client, noting the calls made on it and holding what Play holds. */
    static class PlayRecorder extends BillingClientLifecycle {
        /**
         * Each entry is a verb followed by a product id or purchase token, in call order, so a
         * test can compare the whole sequence at once.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Purchases added here come back from queryPurchaseInApp alongside what the base query
         * returns.
         */
        final List<Purchase> held = new ArrayList<>();

        @Override
        void launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Records LVATabUtilities.productBeingPurchased, which the app has set by the time it
            // launches the flow, and leaves the params unread.
            calls.add("launch " + LVATabUtilities.productBeingPurchased);
            // Still calls through, so the base billing flow runs and its answer reaches the app.
            super.launchBillingFlow(activity, params);
        }

        @Override
        void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
            // Logs the token, which identifies the purchase; the base consume call still runs.
            calls.add("consume " + purchase.getPurchaseToken());
            super.consumeAsync(purchase, listener);
        }

        @Override
        void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
            // Logs the token before the base acknowledge call runs, in the same way as consume.
            calls.add("acknowledge " + purchase.getPurchaseToken());
            super.acknowledgePurchase(purchase, listener);
        }

        @Override
        List<Purchase> queryPurchaseInApp() {
            // Held purchases are appended to the list the base query returned, after its own
            // entries.
            List<Purchase> purchases = super.queryPurchaseInApp();
            purchases.addAll(held);
            return purchases;
        }
    }

    /**
     * Captured when the test instance is created, so tearDown can undo a test that changes the
     * static app id.
     */
    private final String appId = LVATabUtilities.appId;
    /**
     * Set only by a test that changes the data source; while it is null, tearDown leaves
     * dataSource alone.
     */
    private Object dataSource;

    @After
    public void tearDown() throws Exception {
        // Stops the app first. It then replaces the recorder with a new BillingClientLifecycle so
        // later tests do not keep logging into this test's recorder.
        TestApp.stop();
        lifecycleField().set(BillingHandler.getInstance(), new BillingClientLifecycle());
        LVATabUtilities.appId = appId;
        if (dataSource != null) dataSourceField().set(null, dataSource);
    }

    /**
     * dataSource is a private static field, so it is read and written by reflection with a null
     * target.
     */
    private static Field dataSourceField() throws Exception {
        Field field = LVATabUtilities.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return field;
    }

    /**
     * billingClientLifecycle is private on the BillingHandler singleton and is reached by
     * reflection.
     */
    private static Field lifecycleField() throws Exception {
        Field field = BillingHandler.class.getDeclaredField("billingClientLifecycle");
        field.setAccessible(true);
        return field;
    }

    /**
     * The recorder is installed before init is called, so init runs with it and not with the
     * previous lifecycle.
     */
    private static PlayRecorder recordPlay(MainActivity activity) throws Exception {
        PlayRecorder play = new PlayRecorder();
        lifecycleField().set(BillingHandler.getInstance(), play);
        BillingHandler.getInstance().init(activity);
        return play;
    }

    /**
     * Builds a Purchase from the JSON the billing library parses, with an empty signature. The
     * token also forms the order id, so token t1 gives orderId GPA.t1.
     */
    static Purchase purchase(String sku, int state, boolean acknowledged, String token) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", sku).put("purchaseState", state)
                .put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis())
                .put("acknowledged", acknowledged).toString(), "");
    }

    /**
     * A BillingResult carrying response code OK, as delivered with purchase updates.
     */
    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /**
     * Looks a product up by id in the handler's product map.
     */
    private static Product product(String id) {
        return BillingHandler.getInstance().getVidAppProducts().get(id);
    }

    /**
     * Reads the flag the app stores in the private preferences named after the package, under
     * PURCHASE_KEY plus the product id. It is false when never written.
     */
    private static boolean storedFlag(Context context, String productId) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(Utilities.PURCHASE_KEY + productId, false);
    }

    @Test
    public void purchaseOptionsLaunchPlayWhichAnswersUnpaid() throws Exception {
        MainActivity activity = TestApp.start();
        PlayRecorder play = recordPlay(activity);
        // Connected at the start: both products for sale got Play's details; the one priced over 400 is not for sale.
        assertNotNull(product("demo.monthly").getSkuDetails());
        assertNotNull(product("demo.pdfguide").getSkuDetails());
        // demo.studio has no details and is not for sale, so it gets no button on the options
        // screen.
        assertFalse(product("demo.studio").isReadyForSale());

        // Tapping sign-in opens the purchase options; the idle call lets the navigation finish
        // before the current fragment is read.
        activity.findViewById(R.id.tv_sign_in).performClick();
        TestApp.idleFor(0);
        OptionPurchaseFragment screen = (OptionPurchaseFragment) FullScreenNavigator.getCurrentFragment();
        // Each child of purchase_products is a button labelled with name and price, so the labels
        // double as keys.
        LinearLayout options = screen.requireView().findViewById(R.id.purchase_products);
        Map<String, Button> buttons = new HashMap<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            Button button = (Button) options.getChildAt(i);
            buttons.put(button.getText().toString(), button);
        }
        assertEquals(new HashSet<>(Arrays.asList("All Access - 9.99", "Flow Guide - 4.99")), buttons.keySet());

        // The clicks happen in this order, so the recorded launches must follow it: pdfguide
        // first, then monthly.
        buttons.get("Flow Guide - 4.99").performClick();
        buttons.get("All Access - 9.99").performClick();
        TestApp.idleFor(300);
        assertEquals(Arrays.asList("launch demo.pdfguide", "launch demo.monthly"), play.calls);
        // Play answered "canceled": nothing is unlocked and the options stay open.
        assertFalse(product("demo.pdfguide").isPurchased());
        assertFalse(product("demo.monthly").isPurchased());
        assertFalse(storedFlag(activity, "demo.pdfguide"));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof OptionPurchaseFragment);
    }

    @Test
    public void skusAreQueriedByTypeUpTo19AndProductsWithoutDetailsAreNotForSale() throws Exception {
        TestApp.start();
        Map<String, Product> products = new HashMap<>();
        // 22 products: p0 is the only subscription and p1 is marked not ready. The other 20 are
        // one-off products ready for sale.
        for (int i = 0; i < 22; i++) {
            Product product = new Product();
            product.setProductId("p" + i);
            product.setProductType(i == 0 ? "subscription" : "inapp");
            product.setReadyForSale(i == 1 ? "no" : "yes");
            products.put(product.getSku(), product);
        }
        BillingHandler.getInstance().setVidAppProducts(products);
        // Only subscriptions are asked for as purchase skus. Product skus take one-off items that
        // are ready for sale, capped at 19, so one of the 20 eligible is left out and p1 never
        // enters.
        assertEquals(Arrays.asList("p0"), BillingUtilities.getPurchaseSkus());
        assertEquals(19, BillingUtilities.getProductSkus().size());
        assertFalse(BillingUtilities.getProductSkus().contains("p1"));

        // Connecting fetches details for the queried skus; afterwards a product is for sale
        // exactly when it received details.
        BillingHandler.getInstance().startConnect();
        TestApp.idleFor(300);
        // p0 gets its details through the subscription query.
        assertEquals("p0", products.get("p0").getSkuDetails().getSku());
        int forSale = 0;
        for (int i = 2; i < 22; i++) {
            Product product = products.get("p" + i);
            assertEquals(product.getSkuDetails() != null, product.isReadyForSale());
            if (product.isReadyForSale()) forSale++;
        }
        // 20 one-off products ready for sale, 19 asked for: the one left without details is not for sale.
        assertEquals(19, forSale);
        assertNull(products.get("p1").getSkuDetails());
    }

    @Test
    public void paidPurchasesAreRecordedThenConsumedOrAcknowledged() throws Exception {
        MainActivity activity = TestApp.start();
        PlayRecorder play = recordPlay(activity);
        activity.findViewById(R.id.tv_sign_in).performClick();
        TestApp.idleFor(0);

        // Pending: nothing is recorded, consumed or acknowledged.
        BillingHandler.getInstance().onPurchasesUpdated(ok(), Arrays.asList(purchase("demo.pdfguide", 4, false, "t0")));
        assertFalse(product("demo.pdfguide").isPurchased());
        assertTrue(play.calls.isEmpty());

        // Three paid updates: a one-off product, a new subscription and a subscription already
        // acknowledged. The last one needs no acknowledge call, which is why only two calls are
        // logged.
        BillingHandler.getInstance().onPurchasesUpdated(ok(), Arrays.asList(
                purchase("demo.pdfguide", 0, false, "t1"),
                purchase("demo.monthly", 0, false, "t2"),
                purchase("demo.monthly", 0, true, "t3")));
        // Lets the queued follow-up work run before the calls are compared.
        TestApp.idleFor(0);
        // One-off products are consumed, new subscriptions acknowledged.
        assertEquals(Arrays.asList("consume t1", "acknowledge t2"), play.calls);
        // Both products unlock in memory and in the stored preference flags.
        assertTrue(product("demo.pdfguide").isPurchased());
        assertTrue(product("demo.monthly").isPurchased());
        assertTrue(storedFlag(activity, "demo.pdfguide"));
        assertTrue(storedFlag(activity, "demo.monthly"));
        // The purchase options close.
        assertFalse(FullScreenNavigator.getCurrentFragment() instanceof OptionPurchaseFragment);
    }

    @Test
    public void manageSubscriptionOpensPlayOrAsksWhereToManage() throws Exception {
        MainActivity activity = TestApp.start();
        PlayRecorder play = recordPlay(activity);
        Application app = RuntimeEnvironment.getApplication();
        // Keeps the original data source so tearDown can put it back after this test changes it.
        dataSource = dataSourceField().get(null);

        // VidApp, nothing bought on Play: Play's subscriptions page.
        activity.findViewById(R.id.subscription).performClick();
        // getNextStartedActivity takes the intent that the click started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));
        // This path opens Play directly and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A Play purchase of one of the app's products: the user is asked (app or website).
        play.held.add(purchase("demo.monthly", 0, true, "t1"));
        // With that purchase returned by the query, the same click now shows a dialog and opens no
        // Play page.
        activity.findViewById(R.id.subscription).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_sign_up_via_app_or_website),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Its styling applies once shown: a centred message and buttons in the highlight colour.
        TestApp.idleFor(0);
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(android.R.id.message)).getGravity());
        assertEquals(GetPropertiesApp.getHighlightHEX(), ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(GetPropertiesApp.getHighlightHEX(), ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        // Dismissing and resetting clears the latest-dialog record so the next check starts fresh.
        // Clearing held takes the purchase out of the next decisions.
        dialog.dismiss();
        ShadowDialog.reset();
        play.held.clear();

        // Another data source: asked only while a subscription is on offer.
        dataSourceField().set(null, "Kajabi");
        // With the other data source and the subscription still ready for sale, the click shows
        // the dialog even though Play holds nothing.
        activity.findViewById(R.id.subscription).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        // Once the subscription is off sale, the same click shows no dialog and starts no
        // activity.
        product("demo.monthly").setReadyForSale("no");
        activity.findViewById(R.id.subscription).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void purchaseWithoutEmailAsksForOneInTheAccountCreationApp() throws Exception {
        MainActivity activity = TestApp.start();
        PlayRecorder play = recordPlay(activity);
        // Switches the static app id to one with which a purchase leads to the create-account
        // screen; tearDown restores it.
        LVATabUtilities.appId = "freshbodyfitmind";
        // A purchase that Play already holds, returned when purchases are queried on connecting.
        play.held.add(purchase("demo.pdfguide", 0, true, "t1"));

        // Connecting again unlocks the held product, and with no customer email stored the app
        // moves on to CreateAccountFragment.
        BillingHandler.getInstance().startConnect();
        TestApp.idleUntil(() -> FullScreenNavigator.getCurrentFragment() instanceof CreateAccountFragment);
        assertTrue(product("demo.pdfguide").isPurchased());
        CreateAccountFragment screen = (CreateAccountFragment) FullScreenNavigator.getCurrentFragment();
        EditText email = screen.requireView().findViewById(R.id.create_account_email);
        // An address that fails validation shows the invalid-email message and saves nothing, so
        // the customer email stays empty.
        email.setText("not an email");
        screen.requireView().findViewById(R.id.create_account_save).performClick();
        assertEquals(activity.getString(R.string.create_account_invalid_email),
                ((TextView) screen.requireView().findViewById(R.id.create_account_message)).getText().toString());
        assertEquals("", Utilities.getCustomerEmail());

        // A valid address is saved as the customer email and the screen closes.
        email.setText("new@example.com");
        screen.requireView().findViewById(R.id.create_account_save).performClick();
        TestApp.idleFor(0);
        assertEquals("new@example.com", Utilities.getCustomerEmail());
        assertFalse(FullScreenNavigator.getCurrentFragment() instanceof CreateAccountFragment);
    }
}
