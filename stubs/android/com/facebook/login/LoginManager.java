/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Logging in verifies nothing and shows nothing:
 * it signs in the account the app's string resources signin_account_id, signin_account_email and
 * signin_account_name name (read by name), sets the current AccessToken and Profile, and reports the
 * LoginResult to the registered callback on the main thread (onCancel when no account is configured).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private volatile FacebookCallback<LoginResult> callback;
    private volatile String email;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored; the result is posted straight to this callback.
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        this.callback = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.requireContext(), permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        email = null;
    }

    private void logIn(Context context, Collection<String> permissions) {
        String id = setting(context, "signin_account_id");
        FacebookCallback<LoginResult> cb = callback;
        Handler main = new Handler(Looper.getMainLooper());
        if (id == null || id.isEmpty()) {
            if (cb != null) main.post(cb::onCancel);
            return;
        }
        AccessToken token = new AccessToken("standin-" + id, FacebookSdk.getApplicationId(), id, permissions);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, setting(context, "signin_account_name")));
        email = setting(context, "signin_account_email");
        if (cb != null) main.post(() -> cb.onSuccess(new LoginResult(token,
                permissions == null ? Collections.emptySet() : new HashSet<>(permissions), Collections.emptySet())));
    }

    /** The "/me" answer for GraphRequest: id, name and email of the signed-in account. */
    public JSONObject me(String userId) {
        Profile p = Profile.getCurrentProfile();
        if (p == null || !p.getId().equals(userId)) return null;
        try {
            JSONObject o = new JSONObject().put("id", p.getId()).put("name", p.getName());
            if (email != null) o.put("email", email);
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    private static String setting(Context context, String name) {
        int res = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return res == 0 ? null : context.getString(res);
    }
}
