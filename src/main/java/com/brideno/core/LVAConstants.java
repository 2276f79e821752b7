package com.brideno.core;

public class LVAConstants {

    /**
     * Gap between list and pager items, in dp.
     */
    public static final float PADDING_BETWEEN_THE_ITEMS = 4.0F;
}
