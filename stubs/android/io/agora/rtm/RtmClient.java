/*
 * Stand-in for Agora RTM's io.agora.rtm.RtmClient. Peer messages and call invitations really travel through
 * the server replacement's relay (kind "rtm"): login() checks the RTM token with /relay/whoami and then
 * long-polls /relay/poll on a daemon thread until logout(); sends go to /relay/send. Relay body (JSON):
 *   {"t":"msg","text":...}   a peer message
 *   {"t":"inv","ch":channel,"content":...} / "inv_recv" / "inv_cancel" / "inv_accept" / "inv_refuse" (with "ch")
 * Callbacks arrive on the stand-in's own threads, as in the SDK. The app id is not checked.
 */
package io.agora.rtm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.relay.RelayClient;

public class RtmClient {
    static final int DISCONNECTED = 1, CONNECTING = 2, CONNECTED = 3, RECONNECTING = 4, ABORTED = 5;
    static final int R_LOGIN = 1, R_LOGIN_SUCCESS = 2, R_LOGIN_FAILURE = 3, R_INTERRUPTED = 5, R_LOGOUT = 6, R_REMOTE_LOGIN = 8;

    private final Context context;
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-worker");
        t.setDaemon(true);
        return t;
    });
    private volatile int state = DISCONNECTED;
    private volatile String token;
    private RelayClient.Poller poller;

    private RtmClient(Context context, RtmClientListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || listener == null) throw new IllegalArgumentException("context and listener are required");
        return new RtmClient(context, listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (this) {
            if (state == CONNECTED || state == CONNECTING) {
                fail(callback, 8, "already logged in");
                return;
            }
            this.token = token;
            setState(CONNECTING, R_LOGIN);
        }
        worker.execute(() -> {
            String base = RelayClient.baseUrl(context);
            int code = 0;
            try {
                if (base == null) code = 101;
                else if (token == null || token.isEmpty() || RelayClient.whoami(base, token).optInt("result", -1) != 0) code = 5;
            } catch (Exception e) {
                code = 9;
            }
            synchronized (this) {
                if (state != CONNECTING || !java.util.Objects.equals(token, this.token)) return; // logged out meanwhile
                if (code != 0) {
                    setState(DISCONNECTED, R_LOGIN_FAILURE);
                } else {
                    startPolling(base, token);
                    setState(CONNECTED, R_LOGIN_SUCCESS);
                }
            }
            if (code != 0) fail(callback, code, code == 5 ? "invalid token" : code == 9 ? "timeout" : "not initialized");
            else if (callback != null) callback.onSuccess(null);
        });
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (this) {
            if (state == DISCONNECTED) {
                fail(callback, 102, "not logged in");
                return;
            }
            if (poller != null) poller.stop();
            poller = null;
            token = null;
            setState(DISCONNECTED, R_LOGOUT);
        }
        if (callback != null) worker.execute(() -> callback.onSuccess(null));
    }

    /** Checks the new token and resumes receiving with it. */
    public void renewToken(String newToken, ResultCallback<Void> callback) {
        worker.execute(() -> {
            String base = RelayClient.baseUrl(context);
            int code = 0;
            try {
                if (state == DISCONNECTED) code = 102;
                else if (base == null || newToken == null || RelayClient.whoami(base, newToken).optInt("result", -1) != 0) code = 6;
            } catch (Exception e) {
                code = 1;
            }
            if (code == 0) {
                synchronized (this) {
                    token = newToken;
                    if (poller != null && poller.isRunning()) poller.setToken(newToken);
                    else startPolling(base, newToken);
                    if (state != CONNECTED) setState(CONNECTED, R_LOGIN_SUCCESS);
                }
                if (callback != null) callback.onSuccess(null);
            } else {
                fail(callback, code, "renew failed");
            }
        });
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        String text = message == null ? null : message.getText();
        // options is ignored; the SDK reads its offline-message and history flags.
        relay(peerId, RelayClient.obj("t", "msg", "text", text), callback, null);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /** Posts one relay item on the worker thread; then the callback, then `after` (on success only). */
    void relay(String to, JSONObject body, ResultCallback<Void> callback, Runnable after) {
        final String tok = token;
        worker.execute(() -> {
            int code = 0;
            String base = RelayClient.baseUrl(context);
            try {
                if (state != CONNECTED || tok == null || base == null) code = 102;
                else if (to == null || to.isEmpty()) code = 3;
                else if (RelayClient.send(base, tok, to, "rtm", body.toString()).optInt("result", -1) != 0) code = 1;
            } catch (Exception e) {
                code = 2;
            }
            if (code != 0) {
                fail(callback, code, code == 102 ? "not logged in" : code == 2 ? "timeout" : "failure");
            } else {
                if (callback != null) callback.onSuccess(null);
                if (after != null) after.run();
            }
        });
    }

    private void startPolling(String base, String tok) {
        Receiver receiver = new Receiver();
        poller = receiver.self = new RelayClient.Poller(base, tok, "rtm", receiver);
    }

    private static void fail(ResultCallback<Void> callback, int code, String text) {
        if (callback != null) callback.onFailure(new ErrorInfo(code, text));
    }

    private void setState(int newState, int reason) {
        state = newState;
        listener.onConnectionStateChanged(newState, reason);
    }

    private class Receiver implements RelayClient.Sink {
        RelayClient.Poller self;

        private boolean current() {
            synchronized (RtmClient.this) {
                return poller == self;
            }
        }

        @Override
        public void onItems(JSONArray items) {
            for (int i = 0; i < items.length() && current(); i++) {
                JSONObject item = items.optJSONObject(i);
                try {
                    String from = item.optString("from");
                    JSONObject body = new JSONObject(item.optString("body", "{}"));
                    if ("msg".equals(body.optString("t"))) {
                        RtmMessage m = new RtmMessage();
                        m.setText(body.optString("text", ""));
                        m.setServerReceivedTs(item.optLong("time"));
                        listener.onMessageReceived(m, from);
                    } else {
                        callManager.onRelayed(from, body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRejected(int result) {
            synchronized (RtmClient.this) {
                if (!current()) return;
                poller = null;
                // Any rejection reads as ABORTED by remote login, which the SDK reports only when
                // the same user id logs in elsewhere.
                setState(ABORTED, R_REMOTE_LOGIN);
            }
        }

        @Override
        public void onNetwork(boolean down) {
            synchronized (RtmClient.this) {
                if (current()) setState(down ? RECONNECTING : CONNECTED, down ? R_INTERRUPTED : R_LOGIN_SUCCESS);
            }
        }
    }
}
