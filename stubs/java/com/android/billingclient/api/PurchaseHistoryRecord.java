/* Stand-in for Google Play Billing's PurchaseHistoryRecord: the stand-in client keeps no history, so none is made. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
