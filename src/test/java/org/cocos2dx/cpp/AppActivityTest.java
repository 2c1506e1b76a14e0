/*
 * Robolectric tests of AppActivity's start and teardown, of the battery flag its receiver keeps,
 * and of the alarm-to-downloader chain around the expansion file. The static helpers start, idle
 * and logged are shared by the other test classes: start builds and idles the activity so posted
 * billing answers have arrived, and logged counts AppActivity's log lines.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.valvirio.android_googleplay.ValkyrieProfilew.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	static ActivityController<AppActivity> start() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		// Callbacks posted to the main looper, such as each billing answer, run only when a test
		// idles it here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many times AppActivity logged this message. */
	static int logged(String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.TAG)) {
			// Only whole-message matches under AppActivity.TAG count.
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void startSetsItsPartsGoing() throws Exception {
		ActivityController<AppActivity> controller = start();
		Application app = RuntimeEnvironment.getApplication();

		assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
		// The obb file name in the alarm test is built from this package name and version code.
		assertEquals(BuildConfig.VERSION_CODE, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		assertEquals(1, logged("onFinishBillingSetup 0"));
		// Exactly one receiver for battery broadcasts after start, and none after destroy.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
		assertFalse(AppActivity.mPlayGamesManager.isLoggedIn());

		controller.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	@Test
	public void batteryBroadcastsSetTheChargeFlag() {
		start();
		Application app = RuntimeEnvironment.getApplication();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);

		// Charging sets the flag, a broadcast with no status leaves it as it was, and discharging
		// clears it.
		app.sendBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		idle();
		assertTrue(AppActivity.mIsBatteryCharge);

		app.sendBroadcast(battery);
		idle();
		assertTrue(AppActivity.mIsBatteryCharge);

		app.sendBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle();
		assertFalse(AppActivity.mIsBatteryCharge);
	}

	@Test
	public void alarmStartsTheDownloadOnlyWhileTheExpansionFileIsMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent alarm = new Intent().setClass(app, AppAlarmReceiver.class);

		// With no expansion file on storage, an alarm makes the receiver start
		// AppDownloaderService.
		new AppAlarmReceiver().onReceive(app, alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppDownloaderService.class.getName(), started.getComponent().getClassName());

		// The licence check is refused here, so the service sets its retry alarm for the receiver.
		Robolectric.buildService(AppDownloaderService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// The retry alarm's PendingIntent names AppAlarmReceiver because
		// AppDownloaderService.getAlarmReceiverClassName returns it.
		Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppAlarmReceiver.class.getName(), retry.getComponent().getClassName());

		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()
				+ "/main." + BuildConfig.VERSION_CODE + "." + app.getPackageName() + ".obb");
		// The non-short-circuit | runs createNewFile even when mkdirs returns false for a folder
		// that is already there; the assertion holds if either call created something.
		assertTrue(obb.getParentFile().mkdirs() | obb.createNewFile());
		new AppAlarmReceiver().onReceive(app, retry);
		// Once main.<versionCode>.<package>.obb exists, the same alarm starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
