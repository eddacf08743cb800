package com.lemon.coolchat.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one HTTP client (OkHttp).
 * <p>
 * A method without a URL parameter POSTs a JSON object to "&lt;server_url&gt;/api/&lt;method name&gt;";
 * the comment above each method gives that body. Methods that take a URL use it.
 * Every request carries the headers "appkey" (prefs "apikey") and "user-language"
 * (MyApplication.getLanguageTag()).
 * <p>
 * Answers are the envelope {"result","message","data"}. The raw body goes to
 * {@link HttpCallback#onSuccess(String)}; a transport failure or a non-2xx status goes to
 * {@link HttpCallback#onFailure(Map)} with keys "code" (HTTP status, -1 when there was no answer),
 * "message" and "url". Both are called on the main thread, because several callbacks show toasts
 * directly. A result of 2 (session unknown) also sends the session-expiry broadcast that
 * broadcast.ReLoginBroadcaster receives.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";
    /**
     * Content type of every POST body. Strings are sent as UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /** Action of broadcast.ReLoginBroadcaster; extra "intend_data" carries the server message. */
    public static final String ACTION_TOKEN_EXPIRED = "com.miumiu.yizhiliao.token";

    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly built client.
     */
    private static volatile ApiClient instance;

    private final OkHttpClient client;
    /**
     * Every callback and broadcast is posted here, because OkHttp calls back on its own threads.
     */
    private final Handler mainHandler;

    private ApiClient() {
        client = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests with a URL given by the caller

    /** POSTs the JSON text as it is (null or empty sends {}). */
    public void post(String url, String jsonBody, HttpCallback callback) {
        postJson(url, jsonBody, callback);
    }

    /** Same as post: POSTs the JSON text as it is (null or empty sends {}). */
    public void request(String url, String jsonBody, HttpCallback callback) {
        postJson(url, jsonBody, callback);
    }

    /** POSTs the params as a JSON object (null sends {}). */
    public void requestWithParams(String url, Map<String, ?> params, HttpCallback callback) {
        // A null map sends {}. Otherwise org.json converts the map values into the object.
        postJson(url, params == null ? null : new JSONObject(params).toString(), callback);
    }

    /** HTTP GET of the URL, with the params (may be null) added as query parameters. */
    public void get(String url, Map<String, ?> params, HttpCallback callback) {
        // HttpUrl.parse gives null for a malformed or non-http(s) URL. That case reaches onFailure
        // with code -1 instead of throwing.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            fail(callback, url, -1, "bad url");
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // String.valueOf turns a null value into the text "null".
                builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        Request request = withHeaders(new Request.Builder().url(builder.build()).get()).build();
        enqueue(request, url, callback);
    }

    /** Set a photo as cover or remove it: url is ApiUrls.mediaCoverUrl or mediaRemoveUrl. Body {"uid": mediaUid}. */
    public void mediaAction(String url, String mediaUid, HttpCallback callback) {
        postJson(url, json("uid", mediaUid), callback);
    }

    /** Google Play purchase notify: url is ApiUrls.gpPayNotifyUrl or gpPaySubscriptionNotifyUrl. Body {"productId","orderId"}. */
    public void notifyGooglePay(String url, String productId, String orderId, HttpCallback callback) {
        postJson(url, json("productId", productId, "orderId", orderId), callback);
    }

    // ---------------------------------------------------------------------------------------------
    // Account, profiles, configuration

    /** Gift catalogue (GiftsResult). Body {}. */
    public void get(HttpCallback callback) {
        // Despite its name, this POSTs to "<server_url>/api/get". Only the overload that takes a
        // URL does an HTTP GET.
        api("get", callback);
    }

    /** Own profile (BroadcasterInfoResult). Body {}. */
    public void getSelfInfo(HttpCallback callback) {
        api("getSelfInfo", callback);
    }

    /** Another user's profile (BroadcasterInfoResult). Body {"uid"}. */
    public void getBroadcasterInfo(String uid, HttpCallback callback) {
        api("getBroadcasterInfo", callback, "uid", uid);
    }

    /** Short profile for the chat list (CommonParseModel&lt;SimpleBroadcaster&gt;). Body {"uid"}. */
    public void getMemberInfo(String uid, HttpCallback callback) {
        api("getMemberInfo", callback, "uid", uid);
    }

    /** Broadcaster to auto-call (BroadcasterInfoResult). Body {"isNew": 0|1}. */
    public void checkAibEligibility(int isNew, HttpCallback callback) {
        api("checkAibEligibility", callback, "isNew", isNew);
    }

    /** IM token (RongYunBean, data.token). Body {"nickname","portrait"}. */
    public void fetchRongToken(String nickname, String portrait, HttpCallback callback) {
        api("fetchRongToken", callback, "nickname", nickname, "portrait", portrait);
    }

    /** Remote app config (ConfigResult). Body {}. */
    public void getAppConfig(HttpCallback callback) {
        api("getAppConfig", callback);
    }

    /** New avatar (BaseResult; 35 = refused). Body {"path": object key in the store}. */
    public void updateAvatar(String path, HttpCallback callback) {
        api("updateAvatar", callback, "path", path);
    }

    /** Host's per-minute price (BaseResult). Body {"charge": charge uid}. */
    public void updateCharge(int chargeUid, HttpCallback callback) {
        api("updateCharge", callback, "charge", chargeUid);
    }

    // ---------------------------------------------------------------------------------------------
    // Lists

    /** Home page (IndexResult). Body {"offset","limit"}. */
    public void fetchIndex(int offset, int limit, HttpCallback callback) {
        api("fetchIndex", callback, "offset", offset, "limit", limit);
    }

    /** User list (CommonParseArryModel&lt;Broadcaster&gt;). Body {"offset","limit"}. */
    public void getUserList(int offset, int limit, HttpCallback callback) {
        api("getUserList", callback, "offset", offset, "limit", limit);
    }

    /** User list seen by verified hosts (CommonParseArryModel&lt;Broadcaster&gt;). Body {"offset","limit"}. */
    public void getUserListForVerified(int offset, int limit, HttpCallback callback) {
        api("getUserListForVerified", callback, "offset", offset, "limit", limit);
    }

    /** Online users (OnlineResult). Body {"page","pageSize"}. */
    public void getOnlineUsers(int page, int pageSize, HttpCallback callback) {
        api("getOnlineUsers", callback, "page", page, "pageSize", pageSize);
    }

    // ---------------------------------------------------------------------------------------------
    // Between users

    /** Follow (1) or unfollow (0). Body {"uid","state"}. */
    public void postLike(String uid, int state, HttpCallback callback) {
        api("postLike", callback, "uid", uid, "state", state);
    }

    /** Report a user; type is the index into the report reasons. Body {"uid","type"}. */
    public void reportUser(String uid, int type, HttpCallback callback) {
        api("reportUser", callback, "uid", uid, "type", type);
    }

    /** Block a user. Body {"uid"}. */
    public void blockUser(String uid, HttpCallback callback) {
        api("blockUser", callback, "uid", uid);
    }

    /** Block-settings menu action; index into R.array.block_settings. Body {"uid","index"}. */
    public void handleUserAction(String uid, int index, HttpCallback callback) {
        api("handleUserAction", callback, "uid", uid, "index", index);
    }

    /** Prompt sent to a user; which is the index into R.array.gift_num_list. Body {"uid","which"}. */
    public void sendPrompt(String uid, int which, HttpCallback callback) {
        api("sendPrompt", callback, "uid", uid, "which", which);
    }

    /** A user's call setting. Body {"uid"}. */
    public void getCallSetting(String uid, HttpCallback callback) {
        api("getCallSetting", callback, "uid", uid);
    }

    /** Send a gift (SendGiftResult; 8 = balance too low). Body {"giftUid","toUid","count"}. */
    public void sendGift(String giftUid, String toUid, String count, HttpCallback callback) {
        api("sendGift", callback, "giftUid", giftUid, "toUid", toUid, "count", count);
    }

    /** Gift received during a call (GiftInfoResult); content is the "gift_broadcast" text. Body {"content"}. */
    public void getGiftInfo(String content, HttpCallback callback) {
        api("getGiftInfo", callback, "content", content);
    }

    // ---------------------------------------------------------------------------------------------
    // Video calls ("channel" is the call channel, also called callChannel)

    /** New call channel for calling a user (ChannelResult; 8 = balance too low). Body {"uid": callee}. */
    public void requestChannel(String calleeUid, HttpCallback callback) {
        api("requestChannel", callback, "uid", calleeUid);
    }

    /** Join key for a channel (JoinKeyResult; 8 = balance too low). Body {"channel"}. */
    public void requestJoinKey(String channel, HttpCallback callback) {
        api("requestJoinKey", callback, "channel", channel);
    }

    /** Call connected (JoinKeyResult). Body {"channel","joinKey","expireAt"}. */
    public void createCall(String channel, String joinKey, String expireAt, HttpCallback callback) {
        api("createCall", callback, "channel", channel, "joinKey", joinKey, "expireAt", expireAt);
    }

    /** Per-minute renewal (JoinKeyResult). Body {"channel"}. */
    public void renewKey(String channel, HttpCallback callback) {
        api("renewKey", callback, "channel", channel);
    }

    /** Call ended (JoinEndModel); reason is CallEndReason.toString(). Body {"channel","reason"}. */
    public void endCall(String channel, String reason, HttpCallback callback) {
        api("endCall", callback, "channel", channel, "reason", reason);
    }

    /** Call cancelled before it connected. Body {"channel"}. */
    public void cancelCall(String channel, HttpCallback callback) {
        api("cancelCall", callback, "channel", channel);
    }

    /** New-user pay after 30 s of a call. Body {"channel"}. */
    public void newUserPay(String channel, HttpCallback callback) {
        api("newUserPay", callback, "channel", channel);
    }

    /** Callee side: the caller cancelled. Body {"channel"}. */
    public void cancelVideoCall(String channel, HttpCallback callback) {
        api("cancelVideoCall", callback, "channel", channel);
    }

    /** Callee side: call refused. Body {"channel"}. */
    public void rejectVideoCall(String channel, HttpCallback callback) {
        api("rejectVideoCall", callback, "channel", channel);
    }

    /** Callee side: auto-call refused. Body {"channel","isPay": "0"|"1","uid": caller}. */
    public void rejectInviteCall(String channel, String isPay, String callerUid, HttpCallback callback) {
        api("rejectInviteCall", callback, "channel", channel, "isPay", isPay, "uid", callerUid);
    }

    /** Call dropped on a network error. Body {"channel","type"}. */
    public void quitVideoChat(String channel, String type, HttpCallback callback) {
        api("quitVideoChat", callback, "channel", channel, "type", type);
    }

    /** Stored call records (BaseResult). Body {"records": the JSON array of VideoCallRecordEntity}. */
    public void uploadCallRecords(String recordsJson, HttpCallback callback) {
        // Text that parses as a JSON array is nested as an array. Other text is sent as a string,
        // and null is sent as JSON null.
        Object records = recordsJson;
        try {
            records = new JSONArray(recordsJson);
        } catch (JSONException | NullPointerException e) {
            // sent as the text it is
        }
        api("uploadCallRecords", callback, "records", records);
    }

    // ---------------------------------------------------------------------------------------------
    // Media

    /** Buy a chat media item (BaseResult). Body {"type","uid": owner,"mediaUid","diamonds"}. */
    public void buyMedia(String type, String targetUid, String mediaUid, int diamonds, HttpCallback callback) {
        api("buyMedia", callback, "type", type, "uid", targetUid, "mediaUid", mediaUid, "diamonds", diamonds);
    }

    /** Unlock a chat video (BaseResult; 0 = may play). Body {"mediaUid","uid": owner}. */
    public void unlockVideo(String mediaUid, String targetUid, HttpCallback callback) {
        api("unlockVideo", callback, "mediaUid", mediaUid, "uid", targetUid);
    }

    /** A user's media (MediaResult); type "all"/"video"/"photo". Body {"type","uid","flag"}. */
    public void getMediaList(String type, String uid, boolean flag, HttpCallback callback) {
        api("getMediaList", callback, "type", type, "uid", uid, "flag", flag);
    }

    /** Lock or unlock a media item (BaseResult). Body {"uid": mediaUid,"op"}. */
    public void lockMedia(String mediaUid, String op, HttpCallback callback) {
        api("lockMedia", callback, "uid", mediaUid, "op", op);
    }

    /** Register an uploaded item (MediaSingleEntity, no envelope). Body {"type": "photo"|"video","cover","path","name"}. */
    public void submitMedia(String type, String cover, String path, String name, HttpCallback callback) {
        api("submitMedia", callback, "type", type, "cover", cover, "path", path, "name", name);
    }

    /** Object-store credentials (StorageResult, as for ApiUrls.uploadApplyUrl). Body {"type"}. */
    public void getStorageKey(String type, HttpCallback callback) {
        api("getStorageKey", callback, "type", type);
    }

    // ---------------------------------------------------------------------------------------------
    // Payment

    /** Pay methods and commodities (PayMentResult). Body {}. */
    public void getPaymentAndCommodities(HttpCallback callback) {
        api("getPaymentAndCommodities", callback);
    }

    /** New order (CreateOrderResult). Body {"commodity","broadcaster","payType","country","channelType"}. */
    public void createOrder(String commodityUid, String broadcasterId, int payType, int countryIndex, int channelType, HttpCallback callback) {
        // Values go out in the order of the parameters: commodity, broadcaster, payType, country,
        // channelType.
        api("createOrder", callback, "commodity", commodityUid, "broadcaster", broadcasterId,
                "payType", payType, "country", countryIndex, "channelType", channelType);
    }

    /** New subscription order (SubscribeOrderResult). Body {"commodity"}. */
    public void createSubscribeOrder(String commodityId, HttpCallback callback) {
        api("createSubscribeOrder", callback, "commodity", commodityId);
    }

    /** Subscription commodities (SubscribeResult). Body {}. */
    public void getSubscriptionCommodities(HttpCallback callback) {
        api("getSubscriptionCommodities", callback);
    }

    /** Request a pay channel; which is the index into the pay-channel list. Body {"uid","which"}. */
    public void payByChannel(String uid, int which, HttpCallback callback) {
        api("payByChannel", callback, "uid", uid, "which", which);
    }

    /** Status of stored orders (CommonParseArryModel&lt;OrderStatusResult&gt;). Body {"oids": "oid1,oid2"}. */
    public void queryOrderStatus(String oids, HttpCallback callback) {
        api("queryOrderStatus", callback, "oids", oids);
    }

    /** PayPal return (BaseResult). Body {"orderUid","tx"}. */
    public void verifyPaypalPayment(String orderUid, String tx, HttpCallback callback) {
        api("verifyPaypalPayment", callback, "orderUid", orderUid, "tx", tx);
    }

    // ---------------------------------------------------------------------------------------------
    // Plumbing

    /** POSTs {k1: v1, k2: v2, ...} to "&lt;server_url&gt;/api/&lt;method&gt;". */
    private void api(String method, HttpCallback callback, Object... keysAndValues) {
        // No separator is added, so apiBaseUrl must end exactly where the method name starts.
        postJson(ApiUrls.apiBaseUrl + method, json(keysAndValues), callback);
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Arguments are key/value pairs, and an odd trailing key is ignored. For example,
            // ("uid", "a", "x") gives {"uid":"a"}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                // Null becomes JSON null so the key is still sent, because org.json's put with a
                // null value removes the key instead.
                object.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            // A value org.json rejects, such as NaN, ends the loop. The pairs put before it are
            // still sent.
            LogUtils.logError(TAG, "body: " + e);
        }
        return object.toString();
    }

    private void postJson(String url, String jsonBody, HttpCallback callback) {
        // A null or empty body is sent as {}.
        String body = TextUtils.isEmpty(jsonBody) ? "{}" : jsonBody;
        Request.Builder builder;
        try {
            // OkHttp throws IllegalArgumentException for a malformed URL. That case is reported as
            // a failure with code -1 on the main thread.
            builder = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body));
        } catch (IllegalArgumentException e) {
            fail(callback, url, -1, "bad url");
            return;
        }
        enqueue(withHeaders(builder).build(), url, callback);
    }

    private Request.Builder withHeaders(Request.Builder builder) {
        // header() replaces any earlier value. A missing key or language is sent as an empty
        // header rather than being left out.
        String appKey = PrefsStore.getInstance().getString("apikey");
        MyApplication app = MyApplication.getInstance();
        String language = app != null ? app.getLanguageTag() : null;
        return builder.header("appkey", appKey == null ? "" : appKey)
                .header("user-language", language == null ? "" : language);
    }

    private void enqueue(final Request request, final String url, final HttpCallback callback) {
        // The key is read from the built request, so the session check uses the key this request
        // was sent with, even if prefs change meanwhile.
        final String appKey = request.header("appkey");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on an OkHttp thread, and fail() moves the result to the main thread.
                LogUtils.logError(TAG, url + " failed: " + e);
                fail(callback, url, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                // The body is read fully here and closed by try-with-resources. Only the text
                // crosses to the main thread.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    fail(callback, url, -1, String.valueOf(e.getMessage()));
                    return;
                }
                // For a non-2xx status the response text becomes the failure message, and
                // onSuccess is not called.
                if (!response.isSuccessful()) {
                    fail(callback, url, response.code(), body);
                    return;
                }
                // checkSession posts its broadcast before onSuccess is posted to the same handler.
                // The expiry broadcast therefore always goes out before the callback sees the
                // result 2 answer.
                checkSession(body, appKey);
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /** Result 2 on a request made with a session key: the session expired, tell ReLoginBroadcaster. */
    private void checkSession(String body, String appKey) {
        // Without a session key sent, result 2 is not treated as an expired session.
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        final String message;
        try {
            JSONObject envelope = new JSONObject(body);
            // A missing result reads as -1, so neither that nor a body that is not JSON triggers
            // the broadcast.
            if (envelope.optInt("result", -1) != 2) {
                return;
            }
            message = envelope.optString("message", "");
        } catch (JSONException e) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.getInstance();
                if (context == null) {
                    return;
                }
                Intent intent = new Intent(ACTION_TOKEN_EXPIRED);
                // The package limits delivery to receivers in this app.
                intent.setPackage(context.getPackageName());
                intent.putExtra("intend_data", message);
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * The error map is built on the calling thread and delivered on the main thread. A null
     * callback is skipped.
     */
    private void fail(final HttpCallback callback, String url, int code, String message) {
        final Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("url", url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
