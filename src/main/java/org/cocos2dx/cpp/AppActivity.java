/*
 * Hosts the app: onCreate registers an AppAlarmReceiver for battery broadcasts and builds the
 * billing helper, with itself as listener, and the Play Games manager. Both sit in static fields,
 * so the static sign-out method and the tests reach whichever instance the latest onCreate made.
 * Activity results pass on to the games manager, onDestroy undoes onCreate, and each billing
 * callback only logs its name with a response code, count or product id.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The app's activity: registers the battery receiver and sets the billing helper and the
 * Play Games manager going. Every billing result is reported through DebugLogd.
 */
public class AppActivity extends Activity implements GoogleBillingHelper.BillingActivityHelperListener
{
	/**
	 * Every DebugLogd call here uses this tag, and AppActivityTest.logged counts messages under it
	 * by their exact text, so changing a message format breaks those tests.
	 */
	static final String TAG = "AppActivity";

	/** Written by AppAlarmReceiver from the battery broadcasts. */
	public static boolean mIsBatteryCharge = false;

	static GoogleBillingHelper mBillingHelper;
	static GooglePlayGamesManager mPlayGamesManager;
	private AppAlarmReceiver mAlarmReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAlarmReceiver = new AppAlarmReceiver();
		// ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the last battery state as
		// soon as it is registered.
		registerReceiver(mAlarmReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		mBillingHelper = new GoogleBillingHelper(this);
		mPlayGamesManager = new GooglePlayGamesManager(this, GooglePlayGamesManager.CLIENT_ACHIEVEMENT
				| GooglePlayGamesManager.CLIENT_LEADERBOARD | GooglePlayGamesManager.CLIENT_SNAPSHOT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on unfiltered; sign-in results and the saved-game chooser's
		// results reach the manager only this way.
		mPlayGamesManager.onActivityResultForPlayGames(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Must match the register call in onCreate; the start test checks that no battery receiver
		// is left after destroy.
		unregisterReceiver(mAlarmReceiver);
		mBillingHelper.exitSystem();
		mPlayGamesManager.Release();
		super.onDestroy();
	}

	public static void DebugLogd(String tag, String str)
	{
		Log.d(tag, str);
	}

	/**
	 * Called when the achievements screen can't be had: signs the player out of Play Games.
	 */
	public static void GooglePlayGamesAchievementSignInOut()
	{
		// Needs onCreate to have run, since it uses the static manager; the outcome is only
		// logged, and the id given on success is ignored.
		mPlayGamesManager.logout(new ISuccessLoginEvent() {
			@Override
			public void event(String id) {
				DebugLogd(TAG, "GooglePlayGamesAchievementSignInOut: signed out");
			}
		}, new IFailLoginEvent() {
			@Override
			public void event() {
				DebugLogd(TAG, "GooglePlayGamesAchievementSignInOut: sign out failed");
			}
		});
	}

	@Override
	public void onFinishBillingSetup(BillingResult result) {
		DebugLogd(TAG, "onFinishBillingSetup " + result.getResponseCode());
	}

	@Override
	public void onFailureBillingSetup(BillingResult result) {
		DebugLogd(TAG, "onFailureBillingSetup " + result.getResponseCode());
	}

	@Override
	public void onFinishBillingSkuDetailsQuery(List<SkuDetails> inventory) {
		// The list may be null, as when the client is disconnected; that logs a count of 0.
		DebugLogd(TAG, "onFinishBillingSkuDetailsQuery " + (inventory == null ? 0 : inventory.size()));
	}

	@Override
	public void onFailureBillingSkuDetailsQuery(BillingResult result) {
		DebugLogd(TAG, "onFailureBillingSkuDetailsQuery " + result.getResponseCode());
	}

	@Override
	public void onFinishBillingInitialQuery(List<Purchase> inventory) {
		DebugLogd(TAG, "onFinishBillingInitialQuery " + inventory.size());
	}

	@Override
	public void onFailureBillingInitialQuery(BillingResult result) {
		DebugLogd(TAG, "onFailureBillingInitialQuery " + result.getResponseCode());
	}

	@Override
	public void onFinishBillingInitialQueryRestore(Purchase finishedPurchase) {
		DebugLogd(TAG, "onFinishBillingInitialQueryRestore " + finishedPurchase.getSku());
	}

	@Override
	public void onFinishBillingInitialQueryCancel(Purchase finishedPurchase) {
		DebugLogd(TAG, "onFinishBillingInitialQueryCancel " + finishedPurchase.getSku());
	}

	@Override
	public void onFinishBillingInventoryQueryRestore(Purchase finishedPurchase) {
		DebugLogd(TAG, "onFinishBillingInventoryQueryRestore " + finishedPurchase.getSku());
	}

	@Override
	public void onFinishBillingInventoryQueryReadyPurchase(SkuDetails inventory) {
		DebugLogd(TAG, "onFinishBillingInventoryQueryReadyPurchase " + inventory.getSku());
	}

	@Override
	public void onFailureBillingInventoryQuery(BillingResult result) {
		// The result may be null: asking to buy a product that has no details logs
		// "onFailureBillingInventoryQuery null".
		DebugLogd(TAG, "onFailureBillingInventoryQuery " + (result == null ? "null" : result.getResponseCode()));
	}

	@Override
	public void onFinishBillingPurchase(Purchase result) {
		DebugLogd(TAG, "onFinishBillingPurchase " + result.getSku());
	}

	@Override
	public void onCanselBillingPurchase(BillingResult result) {
		DebugLogd(TAG, "onCanselBillingPurchase " + result.getResponseCode());
	}

	@Override
	public void onFailureBillingPurchase(BillingResult result, Purchase pur) {
		// Reached, for example, with ITEM_ALREADY_OWNED (7) when an owned product is bought again,
		// and with OK (0) when the update carries no purchase list.
		DebugLogd(TAG, "onFailureBillingPurchase " + result.getResponseCode());
	}

	@Override
	public void onFinishBillingConsume(BillingResult result, Purchase p) {
		DebugLogd(TAG, "onFinishBillingConsume " + result.getResponseCode());
	}

	@Override
	public void onFailureBillingConsume(BillingResult result, Purchase p) {
		DebugLogd(TAG, "onFailureBillingConsume " + result.getResponseCode());
	}

	@Override
	public void onFinishBillingAcknowledge(Purchase p) {
		// The acknowledge callbacks log the product id, not a response code.
		DebugLogd(TAG, "onFinishBillingAcknowledge " + p.getSku());
	}

	@Override
	public void onFailureBillingAcknowledge(Purchase p) {
		DebugLogd(TAG, "onFailureBillingAcknowledge " + p.getSku());
	}
}
