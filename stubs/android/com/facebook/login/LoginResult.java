/* Stand-in for the Facebook SDK's com.facebook.login.LoginResult. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> granted, denied;

    public LoginResult(AccessToken accessToken, Set<String> granted, Set<String> denied) {
        this.accessToken = accessToken;
        this.granted = granted;
        this.denied = denied;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return granted;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return denied;
    }
}
