/*
 * Tests GooglePlayGamesManager through a started AppActivity: sign-in through the sign-in screen
 * and silently, sign-out and revoke, achievements, leaderboard scores, saved games and their
 * conflicts. Callbacks write success plus the account id, or fail, into events, so assertions
 * check their order and count. Sign-in results are fed through AppActivity.onActivityResult as
 * Intents built by account, and each test reads the manager from the static field again after the
 * activity is recreated or restarted.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.AppActivityTest.idle;
import static org.cocos2dx.cpp.AppActivityTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesManagerTest {
	ActivityController<AppActivity> controller;
	AppActivity activity;
	GooglePlayGamesManager manager;
	List<String> events = new ArrayList<>();
	/**
	 * The id after success is empty when a sign-out or revoke succeeds.
	 */
	ISuccessLoginEvent success = id -> events.add("success " + id);
	IFailLoginEvent fail = () -> events.add("fail");

	@Before
	public void start() {
		controller = AppActivityTest.start();
		activity = controller.get();
		manager = AppActivity.mPlayGamesManager;
	}

	/**
	 * The display name and email are built from the id, so each check can tell the accounts apart.
	 */
	static Intent account(String id) {
		return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id)
				.putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Player " + id)
				.putExtra(GoogleSignInApi.EXTRA_EMAIL, id + "@example.com");
	}

	/** The screen that the activity started last, with its request code. */
	ShadowActivity.IntentForResult screen(int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	void signIn(String id) {
		manager.login(success, fail);
		// Hands the sign-in answer straight to the activity, the way the system returns a screen
		// result, without going through the started screen.
		activity.onActivityResult(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES, Activity.RESULT_OK, account(id));
	}

	static byte[] contents(Task<Snapshot> snapshot) {
		return snapshot.getResult().getSnapshotContents().readFully();
	}

	@Test
	public void loginThroughTheSignInScreen() {
		// A second login while the first screen's answer is outstanding is refused.
		assertTrue(manager.login(success, fail));
		assertFalse(manager.login(success, fail));
		Intent signInScreen = screen(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES).intent;
		shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_OK,
				account("p1").putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, "https://host/a/p.jpg"));
		assertEquals(List.of("success p1"), events);
		assertTrue(manager.isLoggedIn());
		assertTrue(manager.isLastSignedInData());
		assertEquals("p1", manager.GetAccount().getId());
		assertEquals("Player p1", manager.GetAccountName());
		assertEquals("p1@example.com", manager.GetEmail());
		assertEquals("https://host/a/p.jpg", manager.GetPhotoUrl());

		manager.login(success, fail);
		// A cancelled sign-in calls fail, keeps the status code and leaves no account, so the
		// photo URL is null.
		activity.onActivityResult(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES, Activity.RESULT_CANCELED,
				new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, CommonStatusCodes.CANCELED));
		assertEquals(List.of("success p1", "fail"), events);
		assertEquals(CommonStatusCodes.CANCELED, manager.getStatusCode());
		assertFalse(manager.isLoggedIn());
		assertNull(manager.GetPhotoUrl());

		manager.login(success, fail);
		// With no result data at all the status becomes SIGN_IN_FAILED.
		activity.onActivityResult(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("success p1", "fail", "fail"), events);
		assertEquals(GoogleSignInStatusCodes.SIGN_IN_FAILED, manager.getStatusCode());

		// A result that reaches a recreated activity has no pending login: it signs in all the same.
		activity = controller.recreate().get();
		manager = AppActivity.mPlayGamesManager;
		// No callback fires, events staying at three, yet p3 becomes the account.
		activity.onActivityResult(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES, Activity.RESULT_OK, account("p3"));
		assertEquals(3, events.size());
		assertEquals("p3", manager.GetAccount().getId());
	}

	@Test
	public void silentLoginUsesTheKeptAccountElseSignsInSilently() {
		// With no kept account silentLogin returns true but answers only after idling, with fail.
		assertTrue(manager.silentLogin(success, fail));
		idle();
		assertEquals(List.of("fail"), events);
		assertFalse(manager.isLoggedIn());
		// An answer that comes after Release() calls nobody.
		manager.silentLogin(success, fail);
		manager.Release();
		idle();
		assertEquals(List.of("fail"), events);

		// After p2 signs in and the activity is rebuilt, silentLogin reports success p2 at once,
		// with no idle, from the kept account.
		signIn("p2");
		controller.destroy();
		start();
		assertFalse(manager.isLoggedIn());
		assertTrue(manager.silentLogin(success, fail));
		assertEquals(List.of("fail", "success p2", "success p2"), events);
		assertTrue(manager.isLoggedIn());
		// An account with no photo gives an empty URL here, while a failed login gives null.
		assertEquals("", manager.GetPhotoUrl());
	}

	@Test
	public void logoutAndRevokeSignOut() {
		// Signing out with nobody signed in returns true and calls neither callback.
		assertTrue(manager.logout(success, fail));
		assertTrue(events.isEmpty());

		signIn("p1");
		// A sign-out succeeds with an empty id and drops the account and the achievements client.
		assertTrue(manager.logout(success, fail));
		idle();
		assertEquals(List.of("success p1", "success "), events);
		assertFalse(manager.isLastSignedInData());
		assertNull(manager.GetAccount());
		assertNull(manager.getAchievementsClient());

		signIn("p1");
		manager.logout(success, fail);
		// Release before idling silences the sign-out's callback, but the account is already gone.
		manager.Release();
		idle();
		assertEquals(List.of("success p1", "success ", "success p1"), events);
		assertNull(manager.GetAccount());

		signIn("p1");
		// Revoke also ends in success with an empty id and leaves no kept sign-in data.
		assertTrue(manager.revoke(success, fail));
		idle();
		assertEquals(List.of("success p1", "success ", "success p1", "success p1", "success "), events);
		assertFalse(manager.isLoggedIn());
		assertFalse(manager.isLastSignedInData());
	}

	@Test
	public void achievementsAreRecordedAndShown() {
		// Achievements are ready and can be shown only once a player has signed in.
		assertFalse(manager.isEndReadyAchevements());
		assertFalse(manager.showAchievementsRequested());
		signIn("p1");
		assertTrue(manager.isEndReadyAchevements());

		manager.unlockAchievement("a1");
		// Unlocking leaves a1 unlocked, while three increments leave a2 only revealed;
		// loadAchievement logs one line under BUFF.
		manager.incrementAchievement("a2", 3);
		manager.loadAchievement(false);
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("BUFF").size());
		AchievementBuffer recorded = manager.getAchievementsClient().load(false).getResult().get();
		assertEquals(2, recorded.getCount());
		for (int i = 0; i < recorded.getCount(); i++) {
			Achievement achievement = recorded.get(i);
			assertEquals(achievement.getAchievementId().equals("a1") ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED,
					achievement.getState());
		}

		assertTrue(manager.showAchievementsRequested());
		idle();
		// The achievements screen starts only after idling, under RC_UNUSED.
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen(GooglePlayGamesManager.RC_UNUSED).intent.getAction());
	}

	@Test
	public void achievementsScreenRefusedForAnotherAccountSignsOut() {
		signIn("p1");
		// another account signs in on the device
		Auth.GoogleSignInApi.getSignInResultFromIntent(account("p2"));
		// Once the device's account differs from the kept one, the show request still returns
		// true, but after idling AppActivity's sign-out runs and clears the sign-in.
		assertTrue(manager.showAchievementsRequested());
		idle();
		assertEquals(1, logged("GooglePlayGamesAchievementSignInOut: signed out"));
		assertFalse(manager.isLastSignedInData());
		assertFalse(manager.isLoggedIn());
	}

	@Test
	public void leaderboardsLogInFirstThenShowAndKeepTheBestScore() {
		// Asking for leaderboards while signed out opens the sign-in screen instead.
		manager.showLeaderboardsRequested();
		screen(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES);
		activity.onActivityResult(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES, Activity.RESULT_OK, account("p1"));

		manager.showLeaderboardsRequested();
		idle();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", screen(GooglePlayGamesManager.RC_UNUSED).intent.getAction());
		// The best score is kept in preferences named games.<id> under score.<leaderboard>, so 5
		// after 10 leaves 10.
		manager.submitScoreLeaderboard("lb", 10);
		manager.submitScoreLeaderboard("lb", 5);
		assertEquals(10, activity.getSharedPreferences("games.p1", 0).getLong("score.lb", 0));
	}

	@Test
	public void savedGameIsChosenWrittenAndLoaded() {
		signIn("p1");
		manager.showSnapshotRequested("Saves", true, true, 3);
		idle();
		// The saved-game chooser answers under request code 9009; a choice to make a new save gets
		// a fresh name starting snapshotTemp-.
		screen(9009);
		activity.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
		String name = manager.getSnapshotSaveName();
		assertTrue(name.startsWith("snapshotTemp-"));

		List<Snapshot> opened = new ArrayList<>();
		// The middle function turns the opened save into the returned Task's bytes; a new save has
		// none, and the opened Snapshot is kept for the write.
		Task<byte[]> empty = manager.loadSnapShot(name, e -> {}, task -> {
			opened.add(task.getResult().getData());
			return opened.get(0).getSnapshotContents().readFully();
		}, task -> {});
		idle();
		assertEquals(0, empty.getResult().length);
		// Commits the bytes with the description first save and returns the committed metadata.
		SnapshotMetadata saved = manager.writeSnapshot(opened.get(0), "hello".getBytes(), null, "first save").getResult();

		// Picking the saved metadata in the chooser keeps the same name, so loading reads back
		// hello.
		activity.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, saved));
		assertEquals(name, manager.getSnapshotSaveName());
		Task<byte[]> loaded = manager.loadSnapShot(name, e -> {},
				task -> task.getResult().getData().getSnapshotContents().readFully(), task -> {});
		idle();
		assertArrayEquals("hello".getBytes(), loaded.getResult());
	}

	/** Two saves opened from one version and committed one after the other leave a conflict. */
	SnapshotsClient.DataOrConflict<Snapshot> conflict(String older, String newer) {
		SnapshotsClient client = manager.getSnapShotsClient();
		Snapshot first = client.open("slot", true, manager.conflictResolutionPolicy).getResult().getData();
		Snapshot second = client.open("slot", true, manager.conflictResolutionPolicy).getResult().getData();
		manager.writeSnapshot(first, older.getBytes(), null, older);
		manager.writeSnapshot(second, newer.getBytes(), null, newer);
		return client.open("slot", true, manager.conflictResolutionPolicy).getResult();
	}

	@Test
	public void snapshotConflictKeepsTheNewerVersion() {
		signIn("p1");
		SnapshotsClient.DataOrConflict<Snapshot> secondNewer = conflict("a", "b");
		assertTrue(secondNewer.isConflict());
		// The conflict is resolved to the newer save, b, whose bytes the returned Task holds.
		Task<Snapshot> kept = manager.processSnapshotOpenResult(secondNewer, 0);
		idle();
		assertArrayEquals("b".getBytes(), contents(kept));

		SnapshotsClient.SnapshotConflict c = conflict("c", "d").getConflict();
		// Swapping the two snapshots puts the newer one first; d is still kept, and the slot opens
		// without conflict afterwards.
		SnapshotsClient.DataOrConflict<Snapshot> firstNewer = new SnapshotsClient.DataOrConflict<>(null,
				new SnapshotsClient.SnapshotConflict(c.getConflictId(), c.getConflictingSnapshot(), c.getSnapshot()));
		kept = manager.processSnapshotOpenResult(firstNewer, 0);
		idle();
		assertArrayEquals("d".getBytes(), contents(kept));
		assertFalse(manager.getSnapShotsClient().open("slot", false, 0).getResult().isConflict());
	}

	@Test
	public void playServicesAvailabilityAndRequestCodes() {
		// Play services count as available only once com.google.android.gms is installed.
		assertFalse(manager.isGooglePlayServicesAvailable());
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		assertTrue(manager.isGooglePlayServicesAvailable());

		// The sign-in code is one of the manager's own result codes; RC_UNUSED is not.
		assertTrue(manager.isActivityResultRequestCode(GooglePlayGamesManager.RC_SIGN_IN_PLAYGAMES));
		assertFalse(manager.isActivityResultRequestCode(GooglePlayGamesManager.RC_UNUSED));
	}
}
