/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest, only the "/me" request: it answers from the
 * signed-in account (id, name, email of the sign-in settings, see login.LoginManager) on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Unlike the SDK, the "fields" parameter is ignored here.
            JSONObject me = token == null ? null : LoginManager.getInstance().me(token.getUserId());
            if (callback != null) callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
