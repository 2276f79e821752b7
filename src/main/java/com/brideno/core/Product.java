package com.brideno.core;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Map;

/**
 * An in-app product: a one-off purchase, a rental, a subscription or an email capture, with the
 * videos and collections it unlocks. It counts as purchased only through a stored purchase flag or
 * a Google Play purchase.
 */
public class Product {

    private String productId;
    private String referenceName;
    private String productType;
    private String readyForSale;
    private String priceTier;
    private String priceUSD;
    private double priceFloatUSD;
    private String finalDisplayName;
    private String subscriptionGroup;
    private String displayName;
    private String description;
    private String rentalDays;
    private String subscriptionDuration;
    private String subscriptionTrial;
    private String isIndividualPurchase;
    private String dataSource;
    private String sourceProductId;
    private String subscriptionDisplay;
    private String trialDisplay;
    private boolean purchased;
    private boolean purchasedGooglePlay;
    private Purchase googlePlayPurchase;
    private SkuDetails skuDetails;
    private Map<String, ProductItem> productItems;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * The server sends "yes"/"no" (or "1"/"0"); the app itself writes "no" for products priced
     * above 400 and for products Google Play has no details for.
     */
    public void setReadyForSale(String readyForSale) {
        this.readyForSale = readyForSale;
    }

    public boolean isReadyForSale() {
        return readyForSale != null && readyForSale.matches("(?i)yes|1|true");
    }

    public void setPriceTier(String priceTier) {
        this.priceTier = priceTier;
    }

    public String getPriceUSD() {
        return priceUSD;
    }

    public void setPriceUSD(String priceUSD) {
        this.priceUSD = priceUSD;
    }

    public double getPriceFloatUSD() {
        return priceFloatUSD;
    }

    public void setPriceFloatUSD(double priceFloatUSD) {
        this.priceFloatUSD = priceFloatUSD;
    }

    public void setFinalDisplayName(String finalDisplayName) {
        this.finalDisplayName = finalDisplayName;
    }

    public void setSubscriptionGroup(String subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRentalDays() {
        return rentalDays;
    }

    public void setRentalDays(String rentalDays) {
        this.rentalDays = rentalDays;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }

    public String getSubscriptionTrial() {
        return subscriptionTrial;
    }

    public void setSubscriptionTrial(String subscriptionTrial) {
        this.subscriptionTrial = subscriptionTrial;
    }

    public void setIsIndividualPurchase(String isIndividualPurchase) {
        this.isIndividualPurchase = isIndividualPurchase;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSourceProductId() {
        return sourceProductId;
    }

    public void setSourceProductId(String sourceProductId) {
        this.sourceProductId = sourceProductId;
    }

    public void setSubscriptionDisplay(String subscriptionDisplay) {
        this.subscriptionDisplay = subscriptionDisplay;
    }

    public String getTrialDisplay() {
        return trialDisplay;
    }

    public void setTrialDisplay(String trialDisplay) {
        this.trialDisplay = trialDisplay;
    }

    /**
     * Purchased through a stored purchase flag or a Google Play purchase.
     */
    public boolean isPurchased() {
        return purchased || purchasedGooglePlay;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setPurchasedGooglePlay(boolean purchasedGooglePlay) {
        this.purchasedGooglePlay = purchasedGooglePlay;
    }

    public void setGooglePlayPurchase(Purchase googlePlayPurchase) {
        this.googlePlayPurchase = googlePlayPurchase;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public Map<String, ProductItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(Map<String, ProductItem> productItems) {
        this.productItems = productItems;
    }

    public boolean isSubscription() {
        return "subscription".equals(productType);
    }

    /**
     * The Google Play product id: the product id itself.
     */
    public String getSku() {
        return productId;
    }

    /**
     * "subs" for subscriptions, "inapp" for everything else.
     */
    public String getSkuType() {
        return isSubscription() ? "subs" : "inapp";
    }

    /**
     * The id the server records a purchase under: for subscriptions the price tier is appended
     * ("gold" with tier "3" gives "gold.3").
     */
    public String getProductIdWithPriceTierAppendedForSubscriptions() {
        if (isSubscription() && priceTier != null && !priceTier.isEmpty()) {
            return productId + "." + priceTier;
        }
        return productId;
    }

    /**
     * True when the product unlocks the given video or collection: it is the item's own product,
     * or it lists the item among its items.
     */
    public boolean unlocks(String itemId, String itemProductId) {
        return (itemProductId != null && itemProductId.equals(productId))
                || (itemId != null && productItems != null && productItems.containsKey(itemId));
    }
}
