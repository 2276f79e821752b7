package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brideno.refactor.adapter.TabScreenFragment;
import com.brideno.refactor.billing.BillingHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

/**
 * An item is unlocked only when it is free or a product that unlocks it is purchased (stored flag
 * or Play purchase); the lock icons of the tab screens follow that.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLockTest {

    private TabScreenFragment screen;
    private View lock;

    @Before
    public void setUp() {
        LVATabUtilities.context = RuntimeEnvironment.getApplication();
        LVATabUtilities.mainActivity = null;
        LVATabUtilities.appProperties = new HashMap<>();
        LVATabUtilities.vidAppVideos = new HashMap<>();
        LVATabUtilities.vidAppTabs = new HashMap<>();
        Utilities.getPreferences().edit().clear().commit();
        BillingHandler.getInstance().clearProducts();
        screen = new TabScreenFragment();
        lock = new View(LVATabUtilities.context);
    }

    @Test
    public void videoIsUnlockedOnlyWhenFreeOrItsProductIsPurchased() throws Exception {
        video("free", "");
        video("sold", "gold");
        video("listed", "");
        product("gold", "subscription", "yes");
        product("bundle", "one-off", "yes").getProductItems().put("listed", new ProductItem());
        reloadProducts();

        assertFalse(locked(videoItem("free")));
        assertTrue(locked(videoItem("sold")));
        // Free by its own data, but a product sells it.
        assertTrue(locked(videoItem("listed")));
        // A product the catalogue names but the app does not have never unlocks.
        video("unknown", "missing");
        assertTrue(locked(videoItem("unknown")));

        // A pending Play purchase unlocks nothing; a paid one unlocks the product's videos.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        BillingHandler.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase("gold", 4)));
        assertTrue(locked(videoItem("sold")));
        BillingHandler.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase("gold", 0)));
        assertFalse(locked(videoItem("sold")));
        assertTrue(locked(videoItem("listed")));
        // The purchase is stored, so the next product load keeps it.
        assertTrue(Utilities.getPreferences().getBoolean("StoredPurchasedValue" + "gold", false));

        // A stored purchase flag unlocks once the products are reloaded from it.
        Utilities.getPreferences().edit().putBoolean("StoredPurchasedValue" + "bundle", true).commit();
        assertTrue(locked(videoItem("listed")));
        reloadProducts();
        assertFalse(locked(videoItem("listed")));
    }

    @Test
    public void collectionLockedUntilSignInOpensOnlyWhenPurchased() {
        tab("open", false);
        tab("locked", true);
        tab("forSale", true);
        product("season", "one-off", "no").getProductItems().put("forSale", new ProductItem());
        reloadProducts();

        assertFalse(locked(collectionItem("open")));
        assertTrue(collectionItem("open").isPurchased());
        // Locked, and no product sells it: not purchasable (the sign-in screen is shown).
        assertTrue(locked(collectionItem("locked")));
        assertFalse(collectionItem("locked").isPurchasable());
        // Sold by a product that is not ready for sale: still not purchasable.
        assertTrue(locked(collectionItem("forSale")));
        assertFalse(collectionItem("forSale").isPurchasable());
        BillingHandler.getInstance().getVidAppProducts().get("season").setReadyForSale("yes");
        assertTrue(collectionItem("forSale").isPurchasable());
        assertTrue(locked(collectionItem("forSale")));

        Utilities.getPreferences().edit().putBoolean("StoredPurchasedValue" + "season", true).commit();
        reloadProducts();
        assertFalse(locked(collectionItem("forSale")));
        assertTrue(collectionItem("forSale").isPurchased());
        assertTrue(locked(collectionItem("locked")));
    }

    @Test
    public void signOutDropsStoredUnlocksAndRentalsExpire() throws Exception {
        video("stored", "gold");
        video("played", "silver");
        video("rented", "rent");
        video("oldRental", "old");
        product("gold", "one-off", "yes");
        product("silver", "subscription", "yes");
        product("rent", "rental", "yes").setRentalDays("2");
        product("old", "rental", "yes").setRentalDays("2");
        long day = 86400000L;
        Utilities.getPreferences().edit().putBoolean("StoredPurchasedValue" + "gold", true)
                .putBoolean("StoredPurchasedValue" + "rent", true).putLong("StoredPurchaseTime" + "rent", System.currentTimeMillis() - day)
                .putBoolean("StoredPurchasedValue" + "old", true).putLong("StoredPurchaseTime" + "old", System.currentTimeMillis() - 3 * day)
                .commit();
        reloadProducts();
        BillingHandler.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase("silver", 0)));

        LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
        assertFalse(locked(videoItem("rented")));
        assertTrue(locked(videoItem("oldRental")));
        reloadProducts();
        assertTrue(locked(videoItem("oldRental")));

        LVATabUtilities.clearUnlockProducts();
        assertTrue(locked(videoItem("stored")));
        assertTrue(locked(videoItem("rented")));
        // The Play purchase belongs to the Google account, not the signed-in customer.
        assertFalse(locked(videoItem("played")));
        reloadProducts();
        assertTrue(locked(videoItem("stored")));
    }

    private boolean locked(TabItem item) {
        lock.setVisibility(View.GONE);
        screen.setupLockIcon(item, lock);
        return lock.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the stored purchase flags into the products, as a product load does.
     */
    private void reloadProducts() {
        Utilities.updatePurchasedValuesAndRefresh();
    }

    private void video(String id, String productId) {
        Video video = new Video();
        video.setVideoId(id);
        video.setProductId(productId);
        LVATabUtilities.vidAppVideos.put(id, video);
    }

    private void tab(String id, boolean lockedUntilSignIn) {
        Tab tab = new Tab();
        tab.setTabId(id);
        tab.setProperties(Collections.singletonMap("LockedUntilSignIn", lockedUntilSignIn ? "1" : "0"));
        LVATabUtilities.vidAppTabs.put(id, tab);
    }

    private Product product(String id, String type, String readyForSale) {
        Product product = new Product();
        product.setProductId(id);
        product.setProductType(type);
        product.setReadyForSale(readyForSale);
        product.setProductItems(new HashMap<String, ProductItem>());
        BillingHandler.getInstance().getVidAppProducts().put(product.getSku(), product);
        return product;
    }

    private static TabItem videoItem(String id) {
        return item(id, "video");
    }

    private static TabItem collectionItem(String id) {
        return item(id, "collection");
    }

    private static TabItem item(String id, String type) {
        TabItem item = new TabItem();
        item.setChildId(id);
        item.setType(type);
        item.setTabId("home");
        return item;
    }

    /**
     * A Google Play purchase; purchaseState 0 is paid, 4 pending. Only test code builds these.
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA." + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "sig");
    }
}
