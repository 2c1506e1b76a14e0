package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.math.BigInteger;
import java.util.Random;

/**
 * Handles the interactions with the Google Play Games API and tracks
 * logging in and out of the client.
 *
 * This is not a Singleton: when the activity changes, setActivity(Activity activity)
 * has to be called, otherwise it will keep working on the activity it was created with.
 */
public class GooglePlayGamesManager
{
	/**
	 * Bit flags that can be combined: 0x03 turns on achievements and leaderboards, and 0x07 turns
	 * on all three clients.
	 */
	public static final int CLIENT_NONE = 0x00;
	public static final int CLIENT_ACHIEVEMENT = 0x01;
	public static final int CLIENT_LEADERBOARD = 0x02;
	public static final int CLIENT_SNAPSHOT = 0x04;

	static final String TAG = "GooglePlayGamesManager";

	/**
	 * Results for screens started with this code are not handled; onActivityResultForPlayGames
	 * acts only on RC_SIGN_IN_PLAYGAMES.
	 */
	public static final int RC_UNUSED = 5001;
	public static final int RC_SIGN_IN_PLAYGAMES = 9002;
	/**
	 * The selection screen's result is not matched by this code. onActivityResultForPlayGames
	 * reads snapshot extras from any result intent when snapshots are enabled.
	 */
	private static final int RC_SAVED_GAMES = 9009;

	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

	/**
	 * Holds the status of the last failed sign in. A later success does not reset it.
	 */
	private int status_code = GoogleSignInStatusCodes.SUCCESS;

	/**
	 * Passed to every open() in loadSnapShot. It is package-visible, so callers can change the
	 * policy before loading.
	 */
	int conflictResolutionPolicy = SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;

	// is debug mode on?
	// Set to true to get debug filters and set to false in release mode
	boolean mDebugLog = false;

	private GoogleSignInClient mGoogleSignInClient;
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private SnapshotsClient mSnapShotsClient;

	private GoogleSignInAccount mAccount = null;
	private LoginEventObject loginEventObject = null;
	private LoginEventObject logoutEventObject = null;

	private String mSnapShotSaveName;

	private int clientParam = CLIENT_NONE;

	//Our context for the activity
	private Activity parent;

	/**
	 * Sets the activity and the requested clients and builds the sign in client.
	 * @param parent the activity used for sign in and for launching intents
	 * @param param combination of the CLIENT_* flags
	 */
	public GooglePlayGamesManager(Activity parent, int param)
	{
		this.parent = parent;
		this.clientParam = param;

		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		// Needed so that getId(), which is handed to the success callbacks, carries a value.
		builder.requestId();

		// The extra scope is requested only when snapshots are enabled, so plain game sign-ins do
		// not ask for it.
		if ((clientParam & CLIENT_SNAPSHOT) != 0) {
			builder.requestScopes(new Scope(Scopes.DRIVE_APPFOLDER));
		}

		GoogleSignInOptions gso = builder.build();
		// Built once with the constructor's activity. setActivity does not rebuild this client.
		mGoogleSignInClient = GoogleSignIn.getClient(this.parent, gso);
	}

	public void setActivity(Activity activity)
	{
		this.parent = activity;
	}

	/**
	 * Releasing clients and any references so we can be cleaned up when we are done with our activity
	 * or any other purposes in which this have to be stopped
	 */
	public void Release()
	{
		clearClient();
		loginEventObject = null;
		logoutEventObject = null;
	}

	/**
	 * Handles the activity results: picks up the chosen snapshot name and
	 * finishes the sign in started by login().
	 * @param requestCode our identifier code that we get back from the activity
	 * @param responseCode the result code of the activity
	 * @param intent the result data of the activity
	 * @return true if the sign in succeeded
	 */
	public boolean onActivityResultForPlayGames(int requestCode, int responseCode, Intent intent)
	{
		// This runs for every request code, so any result intent with these extras changes
		// mSnapShotSaveName.
		if ((intent != null) && ((clientParam & CLIENT_SNAPSHOT) != 0)) {
			if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
				SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
				mSnapShotSaveName = snapshotMetadata.getUniqueName();
			} else if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
				// A new save gets a random base-13 suffix. A 281-bit value has at most 76 base-13
				// digits, because 281 × log13(2) ≈ 75.9.
				BigInteger next = new BigInteger(281, new Random());
				mSnapShotSaveName = "snapshotTemp-" + next.toString(13);
			}
		}

		// Each path calls the pending login()'s callback, if there is one, and then clears it, so a
		// new login can start.
		if(requestCode == RC_SIGN_IN_PLAYGAMES)
		{
			try
			{
				if(intent == null)
				{
					status_code = GoogleSignInStatusCodes.SIGN_IN_FAILED;
					if (loginEventObject != null) loginEventObject.fail();
					loginEventObject = null;
					clearClient();
					return false;
				}

				//Get the Signin result from Auth
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

				//activate client login
				if(result.isSuccess())
				{
					GoogleSignInAccount acct = result.getSignInAccount();

					// The clients are set before the callback so that the success handler can
					// already use them.
					setClient(acct);
					if (loginEventObject != null) loginEventObject.success(acct.getId());
					loginEventObject = null;
					return true;
				}
				else
				{
					status_code = result.getStatus().getStatusCode();
					clearClient();

					if (loginEventObject != null) loginEventObject.fail();
					loginEventObject = null;
					return false;
				}
			}
			catch(Exception e)
			{
				status_code = GoogleSignInStatusCodes.SIGN_IN_FAILED;
				if (loginEventObject != null) loginEventObject.fail();
				loginEventObject = null;
				clearClient();
				return false;
			}
		}
		return false;
	}

	/**
	 * Only one login or silent login can be pending at a time. A second call returns false and
	 * neither shows UI nor fires callbacks.
	 */
	public boolean login(ISuccessLoginEvent sLoginEvent , IFailLoginEvent fLoginEvent)
	{
		if (loginEventObject == null) {
			loginEventObject = new LoginEventObject(sLoginEvent, fLoginEvent);
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			parent.startActivityForResult(signInIntent, RC_SIGN_IN_PLAYGAMES);
			return true;
		}
		return false;
	}

	public boolean silentLogin(ISuccessLoginEvent sLoginEvent , IFailLoginEvent fLoginEvent)
	{
		if (loginEventObject == null) {
			loginEventObject = new LoginEventObject(sLoginEvent, fLoginEvent);

			// The cached account is used only if it holds the default game scopes. Otherwise a
			// silent sign-in is tried without UI.
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(parent);

			if ((account == null) || !GoogleSignIn.hasPermissions(account, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray())) {
				mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							try {
								GoogleSignInAccount signInAccount = task.getResult(ApiException.class);

								setClient(signInAccount);
								if (loginEventObject != null) loginEventObject.success(signInAccount.getId());
							} catch (Exception e) {
								status_code = GoogleSignInStatusCodes.SIGN_IN_FAILED;
								clearClient();
								if (loginEventObject != null) loginEventObject.fail();
							}

							// Cleared on both the success and the exception path, which allows the
							// next login.
							loginEventObject = null;
						} else {
							status_code = GoogleSignInStatusCodes.SIGN_IN_FAILED;
							if (loginEventObject != null) loginEventObject.fail();
							loginEventObject = null;
							clearClient();
						}
					}
				});
			} else {
				// This path runs the success callback synchronously, before silentLogin returns
				// true.
				setClient(account);
				loginEventObject.success(account.getId());
				loginEventObject = null;
			}
			return true;
		}
		return false;
	}

	public boolean logout(ISuccessLoginEvent sLogoutEvent, IFailLoginEvent fLogoutEvent)
	{
		if (logoutEventObject == null) {
			// With no stored account there is nothing to sign out. This returns true without
			// calling either callback.
			if (!isLastSignedInData()) {
				return true;
			}

			logoutEventObject = new LoginEventObject(sLogoutEvent, fLogoutEvent);

			mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						// The success callback runs while mAccount and the clients are still set.
						// They are cleared right after it.
						if (logoutEventObject != null) logoutEventObject.success("");
						logoutEventObject = null;
						clearClient();
					} else {
						if (logoutEventObject != null) logoutEventObject.fail();
						logoutEventObject = null;
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * @return the status code of the last failed sign in
	 */
	public int getStatusCode()
	{
		return status_code;
	}

	/**
	 * Refresh the client from the most current
	 * Signed in GoogleAccount
	 */
	public void setClient(GoogleSignInAccount account)
	{
		// Any exception here is swallowed. mAccount is assigned only if every requested client was
		// created, so isLoggedIn stays false after a partial failure.
		try {
			if ((clientParam & CLIENT_ACHIEVEMENT) != 0) {
				mAchievementsClient = Games.getAchievementsClient(parent, account);
			}
			if ((clientParam & CLIENT_LEADERBOARD) != 0) {
				mLeaderboardsClient = Games.getLeaderboardsClient(parent, account);
			}
			if ((clientParam & CLIENT_SNAPSHOT) != 0) {
				mSnapShotsClient = Games.getSnapshotsClient(parent, account);
			}

			this.mAccount = account;
		} catch (Exception e) {}
	}

	/**
	 * Releases the Achievement, Leaderboard and Snapshot clients
	 * and the signed in account
	 */
	public void clearClient()
	{
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mSnapShotsClient = null;
		mAccount = null;
	}

	public GoogleSignInAccount GetAccount()
	{
		return mAccount;
	}

	public String GetAccountName()
	{
		if (mAccount == null) {
			return null;
		}
		return mAccount.getDisplayName();
	}

	public String GetEmail()
	{
		if (mAccount == null) {
			return null;
		}
		return mAccount.getEmail();
	}

	public String GetPhotoUrl()
	{
		if (mAccount == null) {
			return null;
		}

		Uri photoUrl = mAccount.getPhotoUrl();
		if (photoUrl != null) {
			// Returns the whole photo URL. The result is "" when the account has no photo and null
			// when nobody is signed in.
			return photoUrl.toString();
		}
		return "";
	}

	public boolean isLoggedIn()
	{
		// Both the platform's stored account and a locally set account are required. Either can
		// exist without the other, for example before silentLogin runs.
		return (GoogleSignIn.getLastSignedInAccount(parent) != null) && (mAccount != null);
	}

	public boolean isLastSignedInData()
	{
		return GoogleSignIn.getLastSignedInAccount(parent) != null;
	}

	public boolean revoke(ISuccessLoginEvent sRevokeEvent, IFailLoginEvent fRevokeEvent)
	{
		// Shares the logout slot, so a revoke and a logout cannot be pending at the same time.
		if (logoutEventObject == null) {
			logoutEventObject = new LoginEventObject(sRevokeEvent, fRevokeEvent);

			mGoogleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						if (logoutEventObject != null) logoutEventObject.success("");
						logoutEventObject = null;
						clearClient();
					} else {
						if (logoutEventObject != null) logoutEventObject.fail();
						logoutEventObject = null;
					}
				}
			});
			return true;
		}
		return false;
	}

	//---------------------------------------------------------------------------//
	//                          Achievements                                     //
	//---------------------------------------------------------------------------//

	/**
	 * @return true if achievements are enabled, the client exists and we are logged in
	 */
	public boolean isEndReadyAchevements()
	{
		if ((clientParam & CLIENT_ACHIEVEMENT) == 0){
			return false;
		}
		return (mAchievementsClient != null) && isLoggedIn();
	}

	public boolean showAchievementsRequested()
	{
		if ((clientParam & CLIENT_ACHIEVEMENT) == 0){
			return false;
		}
		if((mAchievementsClient != null) && isLoggedIn()) {
			mAchievementsClient.getAchievementsIntent().addOnSuccessListener(
					new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							parent.startActivityForResult(intent, RC_UNUSED);
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					// A failure to get the achievements screen is logged and passed on to
					// AppActivity.
					if (e != null) {
						debugLog(e.getMessage());
						AppActivity.GooglePlayGamesAchievementSignInOut();
					}
				}
			});
			return true;
		}
		return false;
	}
	/*
		Get the Achievement Client
	*/
	public AchievementsClient getAchievementsClient()
	{
		return mAchievementsClient;
	}


	public void unlockAchievement(String achievementId)
	{
		if (mAchievementsClient == null) {
			return;
		}
		mAchievementsClient.unlock(achievementId);
	}


	public void incrementAchievement(String achievementId, int numSteps)
	{
		if (mAchievementsClient == null) {
			return;
		}
		mAchievementsClient.increment(achievementId, numSteps);
	}


	public void loadAchievement(boolean forceReload)
	{
		if (mAchievementsClient == null) {
			return;
		}
		// The AchievementBuffer must be released after use. That release happens at the end of
		// onSuccess.
		mAchievementsClient.load(forceReload)
				.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onSuccess(AnnotatedData<AchievementBuffer> buff) {
						AchievementBuffer buffer = buff.get();
						Log.d("BUFF", "onComplete: ");

						int size = buffer.getCount();

						for (int i = 0; i < size; i++) {
							Achievement achievement = buffer.get(i);

							achievement.getAchievementId();
							achievement.getState();
						}

						// Release the buffer.
						buffer.release();
					}
				})
				.addOnFailureListener(
						new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								if(e != null)
									debugLog(e.getMessage());
							}
						});
	}

	//---------------------------------------------------------------------------//
	//                            Leaderboard                                    //
	//---------------------------------------------------------------------------//

	public void showLeaderboardsRequested()
	{
		if ((clientParam & CLIENT_LEADERBOARD) == 0){
			return;
		}
		if((mLeaderboardsClient != null) && isLoggedIn()){
			mLeaderboardsClient.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							parent.startActivityForResult(intent, RC_UNUSED);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {

						}
					});
		}
		else {
			// When not signed in, this starts an interactive login with callbacks that do nothing.
			// If a login is already pending, nothing happens.
			login(new ISuccessLoginEvent() {
							  @Override
							  public void event(String id) {
							  }
						  },
					new IFailLoginEvent() {
						@Override
						public void event() {
						}
					});
		}
	}

	/**
	 * Submitting the Score to the leaderboard
	 * as a long to allow large scores
	 * @param leaderboard the leaderboard id
	 * @param score the score to submit
	 */
	public void submitScoreLeaderboard(String leaderboard, long score)
	{
		if (mLeaderboardsClient == null) {
			return;
		}
		mLeaderboardsClient.submitScore(leaderboard, score);
	}


	//---------------------------------------------------------------------------//
	//                             misc Functions                                //
	//---------------------------------------------------------------------------//

	/**
	 * @return true if Google Play services are available on this device
	 */
	public boolean isGooglePlayServicesAvailable()
	{
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(parent);
		return (result == ConnectionResult.SUCCESS);
	}

	//---------------------------------------------------------------------------//
	//                               Snapshot                                    //
	//---------------------------------------------------------------------------//

	public SnapshotsClient getSnapShotsClient()
	{
		return mSnapShotsClient;
	}

	/**
	 * Shows the saved games selection screen, or starts a login if we are not logged in.
	 */
	public void showSnapshotRequested(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		if ((clientParam & CLIENT_SNAPSHOT) == 0){
			return;
		}
		if((mSnapShotsClient != null) && isLoggedIn()){
			mSnapShotsClient.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							parent.startActivityForResult(intent, RC_SAVED_GAMES);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {

						}
					});
		} else {
			login(new ISuccessLoginEvent() {
				@Override
				public void event(String id) {
				}
			}, new IFailLoginEvent() {
				@Override
				public void event() {
				}
			});
		}
	}

	public String getSnapshotSaveName()
	{
		return mSnapShotSaveName;
	}

	/**
	 * Returns null when no snapshot client exists or can be built from the stored account, so
	 * callers must check for null before using the Task.
	 */
	public Task<byte[]> loadSnapShot(String filename, OnFailureListener onFailureListener,
									 Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]> continuation,
									 OnCompleteListener<byte[]> onCompleteListener)
	{
		// Builds the clients lazily from the stored account. This covers the case where the
		// platform remembers a sign-in but setClient was never run.
		if (mSnapShotsClient == null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(parent);
			if (account != null) {
				debugLog("mSnapShotsClient == null && getLastSignedInAccount != null");
				setClient(account);
			}
			else {
				return null;
			}
			if (mSnapShotsClient == null) {
				return null;
			}
		}

		// The snapshot is created if missing. The failure listener sees only open() errors, and
		// the complete listener receives the continuation's result.
		return mSnapShotsClient.open(filename, true, conflictResolutionPolicy)
				.addOnFailureListener(onFailureListener)
				.continueWith(continuation)
				.addOnCompleteListener(onCompleteListener);
	}

	/**
	 * Requires an opened snapshot and a set snapshot client, for example after loadSnapShot. The
	 * contents are written first so that commitAndClose saves them.
	 */
	public Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, Bitmap coverImage, String desc)
	{
		// Set the data payload for the snapshot.
		snapshot.getSnapshotContents().writeBytes(data);

		// Save the snapshot.
		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
				.setCoverImage(coverImage)
				.setDescription(desc)
				.build();
		return mSnapShotsClient.commitAndClose(snapshot, metadataChange);
	}


	/**
	 * Resolves conflicts by keeping the newer snapshot. With equal timestamps the first snapshot
	 * is kept. A failed resolve makes task.getResult() throw, so the failure reaches the returned
	 * Task.
	 */
	Task<Snapshot> processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount)
	{
		if(!result.isConflict()) {
			TaskCompletionSource<Snapshot> source = new TaskCompletionSource<Snapshot>();
			source.setResult(result.getData());
			return source.getTask();
		}

		// There was a conflict.  Try resolving it.
		SnapshotsClient.SnapshotConflict conflict = result.getConflict();
		//Load both snapshots
		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		//resolve via recent changes
		if(snapshot.getMetadata().getLastModifiedTimestamp()
				< conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
			snapshot = conflictSnapshot;
		}
		return mSnapShotsClient.resolveConflict(conflict.getConflictId(), snapshot)
				.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
					@Override
					public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
						// Starting at 0, up to four resolveConflict calls run. After the call made
						// with retryCount 3, this throws without inspecting that call's result.
						if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
							return processSnapshotOpenResult(task.getResult(), retryCount + 1);
						}
						else {
							throw new Exception("Could not resolve snapshot conflicts");
						}
					}
				});
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, "GameHelper: " + message);
		}
	}

	/**
	 * Only the sign-in code is recognised. RC_SAVED_GAMES and RC_UNUSED return false.
	 */
	public boolean isActivityResultRequestCode(int requestCode){
		switch (requestCode){
			case RC_SIGN_IN_PLAYGAMES:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Holds one callback pair per pending operation. Login and logout use separate slots, so a
	 * login and a logout can be pending together.
	 */
	class LoginEventObject {
		private ISuccessLoginEvent successEvent;
		private IFailLoginEvent failEvent;

		LoginEventObject(ISuccessLoginEvent success, IFailLoginEvent fail) {
			successEvent = success;
			failEvent = fail;
		}

		public void success(String id) {
			successEvent.event(id);
		}

		public void fail() {
			failEvent.event();
		}
	}
}
