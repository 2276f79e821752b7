/*
 * Holds one unlock entry, made of the selling product's id, the unlocked child's id and that
 * child's type; only the child id can be read back.
 */
package com.brideno.core;

/**
 * One video or collection that a product unlocks.
 */
public class ProductItem {

    private String productId;
    private String childId;
    private String type;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
