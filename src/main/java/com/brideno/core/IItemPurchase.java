package com.brideno.core;

public interface IItemPurchase {

    boolean isPurchased();

    /**
     * True when some product that unlocks the item is ready for sale.
     */
    boolean isPurchasable();

    String getItemId();
}
