package com.brideno.core;

/**
 * The item ("video" or "collection") the purchase screen is opened for.
 */
public class ItemToPurchase {

    private final String itemType;
    private final String itemId;

    public ItemToPurchase(String itemType, String itemId) {
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }
}
