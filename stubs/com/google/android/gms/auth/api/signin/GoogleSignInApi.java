/*
 * Stand-in for Google Play services auth (not served; sign-in is a host service): only what the app
 * calls. The sign-in screen's result intent carries the chosen account in the EXTRA_ extras below,
 * or a status code when none was chosen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_ID = "signin.id";
    public static final String EXTRA_DISPLAY_NAME = "signin.displayName";
    public static final String EXTRA_EMAIL = "signin.email";
    public static final String EXTRA_PHOTO_URL = "signin.photoUrl";
    public static final String EXTRA_STATUS = "signin.status";

    /** An account in the result is signed in and kept; none is a failure with the given status. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) {
            int status = data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return new GoogleSignInResult(null, new Status(status));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL), photoUrl == null ? null : Uri.parse(photoUrl),
                GoogleSignIn.requestedScopes);
        GoogleSignIn.keep(GoogleSignIn.appContext, account);
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
