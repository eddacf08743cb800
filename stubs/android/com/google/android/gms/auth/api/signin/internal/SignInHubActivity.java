/*
 * Stand-in for Google Play services' sign-in screen com.google.android.gms.auth.api.signin.internal.SignInHubActivity:
 * no UI; it signs in the configured account (GoogleSignIn) and returns it at once. Needs its <activity> entry
 * in the manifest.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount a = GoogleSignIn.signInConfigured(this);
        if (a == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, a.getId())
                    .putExtra(GoogleSignIn.EXTRA_EMAIL, a.getEmail()).putExtra(GoogleSignIn.EXTRA_NAME, a.getDisplayName())
                    .putExtra(GoogleSignIn.EXTRA_PHOTO, a.getPhotoUrl() == null ? null : a.getPhotoUrl().toString()));
        }
        finish();
    }
}
