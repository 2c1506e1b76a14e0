/*
 * Tests GoogleBillingHelper against the BillingClient that answers from catalogue.json and cancels
 * every purchase flow unless TestStore.pay has set it to take payment. Before each test the
 * activity is started, the helper gets three product ids, of which unknown is not in the
 * catalogue, and the details query is idled through. Results are checked mostly through the
 * listener lines AppActivity logs.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.AppActivityTest.idle;
import static org.cocos2dx.cpp.AppActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingHelperTest {
	GoogleBillingHelper helper;

	@Before
	public void start() {
		AppActivityTest.start();
		helper = AppActivity.mBillingHelper;
		helper.setPurchaseList(new String[] {"coins_small", "remove_ads", "unknown"});
		helper.setPurchaseEvent();
		idle();
	}

	/** Buys a product with the store set to take payment, as only a test may. */
	Purchase buy(String productID) {
		// TestStore.pay sets the shared client's paid flag; idling delivers the purchase update,
		// and the inventory re-read lets getPurchase find the new purchase.
		TestStore.pay(GoogleBillingHelper.mBillingClient);
		helper.requestPurchase(productID);
		idle();
		helper.getPurchaseInventory();
		return helper.getPurchase(productID);
	}

	/**
	 * A purchase the store never issued: token t and an empty signature, with the given state and
	 * acknowledged flag.
	 */
	static Purchase purchase(int state, boolean acknowledged) throws Exception {
		return new Purchase("{\"productId\":\"coins_small\",\"purchaseToken\":\"t\",\"purchaseState\":" + state
				+ ",\"acknowledged\":" + acknowledged + "}", "");
	}

	@Test
	public void productDetailsComeFromTheCatalogue() {
		assertEquals(1, logged("onFinishBillingSkuDetailsQuery 2"));
		// Each catalogued product gives id, title and price, each followed by a comma; unknown is
		// left out.
		assertEquals("coins_small,Small coin pack,$0.99,remove_ads,Remove ads,$2.99,", helper.getSkuDetails());
		assertEquals("$0.99", helper.getPriceCode("coins_small"));
		// Micros come back as a string here but as a number from getSkuDetailsPriceMicro: 2.99
		// gives 2990000.
		assertEquals("990000", helper.getPriceCodeMicro("coins_small"));
		assertEquals("USD", helper.getCurrencyCode("coins_small"));
		assertEquals("$2.99", helper.getSkuDetailsPrice("remove_ads"));
		assertEquals(2990000, helper.getSkuDetailsPriceMicro("remove_ads"));
		assertEquals("USD", helper.getSkuDetailsCurrencyCode("remove_ads"));
		assertEquals("", helper.getPriceCodeMicro("coins_large"));
		assertNull(helper.getProductDetails("unknown"));
	}

	@Test
	public void unpaidStoreOwnsNothingAndCancelsPurchases() {
		helper.getPurchaseInventory();
		assertEquals(1, logged("onFinishBillingInitialQuery 0"));
		assertTrue(helper.isPurchaseDataEmpty());

		helper.requestCheckPurchase("coins_small");
		// A catalogued product that is not owned is reported ready to buy; unknown has no details
		// and fails with code 0.
		assertEquals(1, logged("onFinishBillingInventoryQueryReadyPurchase coins_small"));
		helper.requestCheckPurchase("unknown");
		assertEquals(1, logged("onFailureBillingInventoryQuery 0"));

		helper.requestPurchase("coins_small");
		idle();
		// The unpaid store cancels the flow with USER_CANCELED (1); unknown fails before any flow,
		// with no result object.
		assertEquals(1, logged("onCanselBillingPurchase " + BillingClient.BillingResponseCode.USER_CANCELED));
		helper.requestPurchase("unknown");
		assertEquals(1, logged("onFailureBillingInventoryQuery null"));
		assertFalse(helper.isPurchaseNotConsume());
	}

	@Test
	public void paidPurchaseIsOwnedAcknowledgedAndConsumed() {
		Purchase bought = buy("coins_small");
		assertEquals(1, logged("onFinishBillingPurchase coins_small"));
		assertEquals(1, helper.getPurchaseCount());
		assertSame(bought, helper.getPurchase(0));
		assertNull(helper.getPurchase(1));

		helper.requestPurchase(helper.getProductDetails("coins_small"));
		idle();
		// Buying it again is refused with ITEM_ALREADY_OWNED (7), and a check now reports it as
		// restorable.
		assertEquals(1, logged("onFailureBillingPurchase " + BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED));
		helper.requestCheckPurchase("coins_small");
		assertEquals(1, logged("onFinishBillingInventoryQueryRestore coins_small"));

		assertFalse(helper.isAcknowledged("coins_small"));
		// AcknowledgePurchase answers purchased at once; the store's answer arrives only after
		// idling, and isAcknowledged is true both before and after the inventory is re-read.
		assertEquals("purchased", helper.AcknowledgePurchase(bought));
		idle();
		assertEquals(1, logged("onFinishBillingAcknowledge coins_small"));
		assertTrue(helper.isAcknowledged((Object) "coins_small"));
		helper.getPurchaseInventory();
		assertTrue(helper.isAcknowledged("coins_small"));
		assertTrue(helper.isAcknowledged(helper.getPurchase("coins_small")));

		assertTrue(helper.isPurchaseNotConsume());
		Purchase owned = helper.getPurchaseNotConsume("");
		assertEquals(bought.getPurchaseToken(), owned.getPurchaseToken());
		assertTrue(helper.getPurchaseJSON(owned).contains("\"productId\":\"coins_small\""));
		assertEquals("", helper.getPurchaseSignature(owned));
		assertEquals("coins_small", helper.getPurchasePrice(owned));
		// The helper's purchase count drops to 0 here while the store still owns the purchase, as
		// the first consume below succeeds.
		assertEquals(owned.getPurchaseToken(), ((Purchase) helper.getPurchaseData()).getPurchaseToken());
		assertEquals(0, helper.getPurchaseCount());

		// the second consume of the same purchase reaches the store after the first
		helper.onConsume("coins_small");
		helper.onConsume("");
		idle();
		assertEquals(1, logged("onFinishBillingConsume 0"));
		assertEquals(1, logged("onFailureBillingConsume " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED));
		assertFalse(helper.isPurchaseNotConsume());
	}

	@Test
	public void purchaseUpdatesWithoutAListOrWithAnErrorFail() {
		// An OK update with no purchase list still counts as a failed purchase, logged with code
		// 0; an error code such as 6 is logged as it came.
		helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), null);
		assertEquals(1, logged("onFailureBillingPurchase 0"));
		helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
		assertEquals(1, logged("onFailureBillingPurchase 6"));
	}

	@Test
	public void acknowledgeAnswersByPurchaseState() throws Exception {
		// A pending purchase gives pending and logs a failure at once, and a pending one is not
		// acknowledged even with its flag set.
		assertEquals("pending", helper.AcknowledgePurchase(purchase(Purchase.PurchaseState.PENDING, false)));
		assertEquals(1, logged("onFailureBillingAcknowledge coins_small"));
		assertEquals("unspecified state", helper.AcknowledgePurchase(purchase(Purchase.PurchaseState.UNSPECIFIED_STATE, false)));
		assertFalse(helper.isAcknowledged(purchase(Purchase.PurchaseState.PENDING, true)));

		assertEquals("purchased", helper.AcknowledgePurchase(purchase(Purchase.PurchaseState.PURCHASED, true)));
		idle();
		assertEquals(0, logged("onFinishBillingAcknowledge coins_small"));
		// an unknown token is refused by the store
		assertEquals("purchased", helper.AcknowledgePurchase(purchase(Purchase.PurchaseState.PURCHASED, false)));
		idle();
		// Three failures by now: the pending call's, the refused token's and one from the two
		// calls between.
		assertEquals(3, logged("onFailureBillingAcknowledge coins_small"));
	}

	@Test
	public void exitSystemEndsTheConnection() {
		buy("coins_small");
		helper.exitSystem();
		// Ending the connection clears the helper's purchases, and a later inventory query logs no
		// SERVICE_DISCONNECTED failure.
		assertEquals(0, helper.getPurchaseCount());
		assertFalse(helper.isPurchaseNotConsume());
		helper.getPurchaseInventory();
		assertEquals(0, logged("onFailureBillingInitialQuery " + BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
	}
}
