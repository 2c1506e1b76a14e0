package com.android.billingclient.api;

/** Test code only: lets the store stand-in take payment. */
public final class TestStore {
    public static void pay(BillingClient client) {
        client.paid = true;
    }
}
