/* Stand-in for the Google Play Billing library, 3.x API (not served): only what the app calls. */
package com.android.billingclient.api;

/** A past purchase; the app only logs these. */
public class PurchaseHistoryRecord {
}
