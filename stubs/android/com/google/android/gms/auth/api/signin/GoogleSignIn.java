/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. Signing in verifies
 * nothing: SignInHubActivity signs in the account the app's string resources signin_account_id,
 * signin_account_email and signin_account_name name (read by name); the account is remembered in
 * SharedPreferences until signOut/revokeAccess.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String PREFS = "standin_google_signin";
    public static final String EXTRA_ID = "googleSignInAccount.id", EXTRA_EMAIL = "googleSignInAccount.email",
            EXTRA_NAME = "googleSignInAccount.name", EXTRA_PHOTO = "googleSignInAccount.photo";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // Options are ignored here, so requested ID tokens or scopes never change the account.
        return new GoogleSignInClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return getClient((Context) activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = p.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, p.getString("email", null), p.getString("name", null),
                p.getString("photo", null));
    }

    /** The account from SignInHubActivity's result, or ApiException 12501 (cancelled) when there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(12501, "sign in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_PHOTO)));
    }

    static void store(Context context, GoogleSignInAccount a) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        if (a != null) e.putString("id", a.getId()).putString("email", a.getEmail()).putString("name", a.getDisplayName())
                .putString("photo", a.photo());
        e.apply();
    }

    /** Signs in the configured account (SignInHubActivity); null when signin_account_id is missing or empty. */
    public static GoogleSignInAccount signInConfigured(Context context) {
        String id = setting(context, "signin_account_id");
        if (id == null || id.isEmpty()) return null;
        GoogleSignInAccount a = new GoogleSignInAccount(id, setting(context, "signin_account_email"),
                setting(context, "signin_account_name"), setting(context, "signin_account_photo"));
        store(context, a);
        return a;
    }

    private static String setting(Context context, String name) {
        int res = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return res == 0 ? null : context.getString(res);
    }
}
