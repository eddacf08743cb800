package com.lemon.coolchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with Google or Facebook, then the server's sign-in (ApiUrls.loginUrl). The session it
 * stores (apikey, user id, RTM and IM tokens, Agora app id, the own account) is restored by
 * ConvertActivity, which logs in to RTM and IM and opens MainActivity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Tells the Google sign-in result apart in onActivityResult. The Facebook result needs no code
     * of its own.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    private View googleBtn;
    private View facebookBtn;
    private CallbackManager callbackManager;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        googleBtn = findViewById(R.id.btn_login_google);
        facebookBtn = findViewById(R.id.btn_login_facebook);

        // BaseActivity.logout signs out through this client, so it is kept in MyApplication.
        MyApplication.googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        // The Facebook callback below is reached only through callbackManager.onActivityResult in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Taken from the token, not from the Graph answer, so the id is set even when the
                // "/me" request yields nothing.
                final String userId = loginResult.getAccessToken().getUserId();
                // Name and email come from the Graph API's "/me".
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // With no object from the Graph request, sign-in still goes on
                                // with empty email and name. Facebook never sends a photo.
                                signIn("facebook", userId, object == null ? "" : object.optString("email", ""),
                                        object == null ? "" : object.optString("name", ""), "");
                            }
                        });
                Bundle parameters = new Bundle();
                // Email is asked for by name here, and comes back only if the "email" permission
                // below was granted.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled Facebook login shows nothing, unlike a cancelled Google one.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.logError("LoginActivity", "facebook: " + error);
                showMessage(getString(R.string.login_service_exception));
            }
        });
    }

    @Override
    protected void initListeners() {
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(MyApplication.googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
            }
        });
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "email" is requested so the Graph request can return it.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callbacks first; the Google one is picked out by its
        // request code below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A cancelled or failed Google sign-in shows the service error.
            if (task.isSuccessful() && task.getResult() != null) {
                GoogleSignInAccount account = task.getResult();
                // The photo is sent as its URL text, or empty when the account has none.
                signIn("google", account.getId(), account.getEmail(), account.getDisplayName(),
                        account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            } else {
                showMessage(getString(R.string.login_service_exception));
            }
        }
    }

    /**
     * The server's sign-in with the account of the chosen provider.
     */
    private void signIn(String type, String id, String email, String name, String photo) {
        // Null email, name or photo become empty strings, so the body always carries all five
        // keys.
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("id", id);
            body.put("email", email == null ? "" : email);
            body.put("name", name == null ? "" : name);
            body.put("photo", photo == null ? "" : photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss this dialog first.
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().post(ApiUrls.loginUrl, body.toString(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissLoading();
                try {
                    JSONObject envelope = new JSONObject(response);
                    JSONObject data = envelope.optJSONObject("data");
                    // Only a result of 0 with a data object signs in. Otherwise the server's
                    // message is shown, or the generic sign-in error when it has none.
                    if (envelope.optInt("result", -1) != 0 || data == null) {
                        String message = envelope.optString("message", "");
                        showMessage(TextUtils.isEmpty(message) ? getString(R.string.login_service_exception) : message);
                        return;
                    }
                    // saveSession starts the next screen and closes this one, so nothing may
                    // follow it here.
                    saveSession(data);
                } catch (JSONException e) {
                    showMessage(getString(R.string.login_service_exception));
                }
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.net_error));
            }
        });
    }

    /**
     * Stores what the rest of the app reads, then hands over to ConvertActivity as after a restored
     * session.
     */
    private void saveSession(JSONObject data) {
        // Missing fields are stored as empty strings rather than skipped, so values from an
        // earlier session are always overwritten.
        String apiKey = data.optString("apikey", "");
        PrefsStore.getInstance().putString("apikey", apiKey);
        PrefsStore.getInstance().setUserId(data.optString("uid", ""));
        // These key names must match what ConvertActivity reads when it restores the session.
        PrefsStore.getInstance().putString("TRMtoken", data.optString("rtmToken", ""));
        PrefsStore.getInstance().putString("RCtoken", data.optString("imToken", ""));
        PrefsStore.getInstance().putString("AGORA_APPID", data.optString("agoraAppId", ""));
        // A missing or unparsable "broadcaster" keeps whatever own account was cached before.
        JSONObject account = data.optJSONObject("broadcaster");
        if (account != null) {
            Broadcaster broadcaster = JsonUtils.fromJson(account.toString(), Broadcaster.class);
            if (broadcaster != null) {
                MyApplication.saveBroadcaster(broadcaster);
            }
        }
        // The key of the session not yet confirmed; ConvertActivity clears it once IM is connected.
        CommonUtils.pendingKey = apiKey;
        // Everything is stored before ConvertActivity starts, because it reads the session at
        // once.
        startActivity(new Intent(this, ConvertActivity.class));
        finish();
    }

    @Override
    protected void releaseResources() {

    }
}
