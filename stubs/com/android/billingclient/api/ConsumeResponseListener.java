/* Stand-in for the Google Play Billing library, 3.x API (not served): only what the app calls. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
