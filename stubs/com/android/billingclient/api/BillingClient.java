/*
 * Stand-in for the Google Play Billing library, 3.x API (not served): only what the app calls.
 * The store's catalogue is catalogue.json beside this file; owned purchases are kept by the client.
 * The store answers unpaid: a purchase flow is cancelled, so nothing is ever owned. Every callback
 * is posted to the main thread's looper, as the real service answers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * The context is ignored in this stub, unlike the Play Billing library, whose client binds to
     * the Play Store service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the Play Billing library refuses to build a client whose builder
         * never called it, while this stub builds either way.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final List<SkuDetails> catalogue = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean connected;
    /** Whether the store takes payment. Unpaid here; only code among the tests sets it. */
    boolean paid;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                catalogue.add(new SkuDetails(products.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("no product catalogue", e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private int connectedOr(int code) {
        return connected ? code : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private Purchase owned(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connecting always succeeds and counts as connected at once, before the setup answer
        // runs, unlike the library, whose connection can fail.
        connected = true;
        mainThread.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        BillingResult answer = result(connectedOr(BillingResponseCode.OK));
        mainThread.post(() -> detailsListener.onSkuDetailsResponse(answer, connected ? found : null));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(connectedOr(BillingResponseCode.OK)), new ArrayList<>(owned));
    }

    /**
     * The activity is ignored and no purchase screen appears: the outcome is decided at once from
     * ownership and the paid flag, unlike the library, which shows the Play purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        List<Purchase> bought = null;
        int code = connectedOr(owned(sku, null) != null ? BillingResponseCode.ITEM_ALREADY_OWNED
                : paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        if (code == BillingResponseCode.OK) {
            try {
                Purchase purchase = new Purchase(new JSONObject().put("productId", sku)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("acknowledged", false).toString(), "");
                owned.add(purchase);
                bought = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        BillingResult answer = result(code);
        List<Purchase> purchases = bought;
        mainThread.post(() -> listener.onPurchasesUpdated(answer, purchases));
        return answer;
    }

    /** The store acts on the purchase as it answers, so a second consume of one token is refused. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        mainThread.post(() -> {
            BillingResult answer = result(actOnOwned(params.getPurchaseToken(), false));
            consumeListener.onConsumeResponse(answer, params.getPurchaseToken());
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        mainThread.post(() -> ackListener.onAcknowledgePurchaseResponse(result(actOnOwned(params.getPurchaseToken(), true))));
    }

    /** Acknowledges or consumes the owned purchase with this token. */
    private int actOnOwned(String token, boolean acknowledge) {
        Purchase purchase = owned(null, token);
        int code = connectedOr(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        if (code != BillingResponseCode.OK) {
            return code;
        }
        if (!acknowledge) {
            owned.remove(purchase);
            return code;
        }
        try {
            String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
            owned.set(owned.indexOf(purchase), new Purchase(json, purchase.getSignature()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return code;
    }
}
