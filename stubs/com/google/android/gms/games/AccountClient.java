/*
 * Stand-in for Google Play Games services (not served; the game's server is a host): what the
 * clients share. The server's record of a player is kept in the app's preferences.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

abstract class AccountClient {
    final Context context;
    final GoogleSignInAccount account;

    AccountClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    SharedPreferences server() {
        return context.getSharedPreferences("games." + account.getId(), Context.MODE_PRIVATE);
    }

    /** A Play Games screen, refused when the account is no longer the signed-in one as the task completes. */
    Task<Intent> screen(Intent intent) {
        TaskCompletionSource<Intent> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
            if (signedIn != null && signedIn.getId().equals(account.getId())) {
                source.setResult(intent);
            } else {
                source.setException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
        });
        return source.getTask();
    }
}
