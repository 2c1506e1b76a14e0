/*
 * Stand-in for Google Play services auth (not served; sign-in is a host service): only what the app
 * calls. The signed-in account is kept for the app in its preferences, as the device keeps it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    /** The app and the scopes that its sign-in client asks for, which the sign-in screen grants. */
    static Context appContext;
    static Set<Scope> requestedScopes = new HashSet<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        requestedScopes = new HashSet<>(Arrays.asList(options.getScopeArray()));
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences kept = kept(context);
        if (!kept.contains("id")) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String scope : kept.getStringSet("scopes", new HashSet<>())) {
            scopes.add(new Scope(scope));
        }
        String photoUrl = kept.getString("photoUrl", null);
        return new GoogleSignInAccount(kept.getString("id", null), kept.getString("displayName", null),
                kept.getString("email", null), photoUrl == null ? null : Uri.parse(photoUrl), scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    private static SharedPreferences kept(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    /** Keeps the account as the signed-in one; null signs out. */
    static void keep(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = kept(context).edit().clear();
        if (account != null) {
            Set<String> scopes = new HashSet<>();
            for (Scope scope : account.getGrantedScopes()) {
                scopes.add(scope.getScopeUri());
            }
            editor.putString("id", account.getId()).putString("displayName", account.getDisplayName())
                    .putString("email", account.getEmail()).putStringSet("scopes", scopes);
            if (account.getPhotoUrl() != null) {
                editor.putString("photoUrl", account.getPhotoUrl().toString());
            }
        }
        editor.apply();
    }
}
