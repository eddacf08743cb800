package com.lemon.coolchat.utils;

import android.content.Context;
import android.net.Uri;

import com.lemon.coolchat.base.MyApplication;

/**
 * Every server address the app uses. All are built from the one string resource "server_url"
 * (res/values/server.xml); a constant named xxxUrl is "<server_url>/api/xxx".
 * The values are read when this class is first used, which has to be after MyApplication.onCreate.
 */
public class ApiUrls {

    /** "<server_url>", without a trailing slash. */
    public static final String serverUrl = readServerUrl();
    /** "<server_url>/api/"; ApiClient appends its method names to it. */
    public static final String apiBaseUrl = serverUrl + "/api/";

    /**
     * These depend on apiBaseUrl, so they must stay declared after it, because static fields are
     * set in textual order. They are not final.
     */
    public static String heartbeatUrl = apiBaseUrl + "heartbeat";
    public static String rtmTokenUrl = apiBaseUrl + "rtmToken";
    public static String uploadApplyUrl = apiBaseUrl + "uploadApply";
    public static String fundUrl = apiBaseUrl + "fund";
    public static String gpPayNotifyUrl = apiBaseUrl + "gpPayNotify";
    public static String gpPaySubscriptionNotifyUrl = apiBaseUrl + "gpPaySubscriptionNotify";
    public static String mediaCoverUrl = apiBaseUrl + "mediaCover";
    public static String mediaRemoveUrl = apiBaseUrl + "mediaRemove";
    // The next three name the endpoints behind ApiClient.requestChannel, createCall and renewKey;
    // the callers only log them.
    public static String videoCallUrl = apiBaseUrl + "requestChannel";
    public static String videoCreateCallUrl = apiBaseUrl + "createCall";
    public static String videoRenewUrl = apiBaseUrl + "renewKey";
    /** Base of the pay page's own requests (PayWebActivity's JS bridge appends a path). */
    public static String payApiUrl = apiBaseUrl + "pay/";
    /** The portal page GameWebActivity loads (query "time" and "token" appended by it). */
    public static String gamePortalUrl = apiBaseUrl + "gamePortal";
    /** Logan log upload. */
    public static String logUploadUrl = apiBaseUrl + "logUpload";
    /** Sign-in (LoginActivity). Body {"type": "google"|"facebook", "id", "email", "name", "photo"}; data
     *  {"apikey","uid","rtmToken","imToken","agoraAppId","broadcaster"}. Needs no appkey. */
    public static final String loginUrl = apiBaseUrl + "login";
    /** Invite code (InviteCodeActivity). Body {"code"}; data = the own Broadcaster, now activated. */
    public static final String inviteCodeUrl = apiBaseUrl + "inviteCode";
    /** Friends who used the own invite code (InviteActivity). Body {}; data = [InviteDetailEntity]. */
    public static final String inviteListUrl = apiBaseUrl + "inviteList";
    /** SMS code to a phone number (SendSmsActivity). Body {"phone","type": "bind"}; data none. */
    public static final String sendSmsUrl = apiBaseUrl + "sendSms";
    /** Bind a phone with the SMS code (SendSmsActivity). Body {"phone","code"}; data = the own Broadcaster. */
    public static final String bindPhoneUrl = apiBaseUrl + "bindPhone";

    /**
     * If this throws, the class fails to initialize with ExceptionInInitializerError, and every
     * later use of ApiUrls fails as well.
     */
    private static String readServerUrl() {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            throw new IllegalStateException("ApiUrls used before MyApplication was created");
        }
        // Falls back to the application itself when it gives no separate application context.
        Context ctx = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        // getIdentifier gives 0 if "server_url" is missing, and getString(0) then throws
        // Resources.NotFoundException.
        String url = ctx.getResources().getString(
                ctx.getResources().getIdentifier("server_url", "string", ctx.getPackageName()));
        // Strips every trailing slash, so "host//" becomes "host" and the "/api/" join leaves
        // exactly one slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** Profile update (body: the changed fields, e.g. {"nickname": ...}). */
    public static String accountBaseUrl() {
        // Built on each call, although the result is always the same.
        return apiBaseUrl + "account";
    }

    public static String privacyPolicyUrl(String languageTag) {
        // A null tag gives an empty lang value. The tag is escaped, so "en-us" passes through
        // unchanged.
        return apiBaseUrl + "privacyPolicy?lang=" + Uri.encode(languageTag == null ? "" : languageTag);
    }

    /**
     * orderId is escaped and null becomes empty, while price and the flag are appended as plain
     * ints. For example, ("A 1", 500, 1) ends in "unipinDcb?orderId=A%201&price=500&unipay=1".
     */
    public static String unipinDcbUrl(String orderId, int price, int unipayFlag) {
        return apiBaseUrl + "unipinDcb?orderId=" + Uri.encode(orderId == null ? "" : orderId)
                + "&price=" + price + "&unipay=" + unipayFlag;
    }

    /** Image URL as given to Glide; the server's images need no style suffix, so it is unchanged. */
    public static String withImageStyle(String url) {
        return url;
    }
}
