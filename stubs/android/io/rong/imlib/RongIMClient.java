/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient. Messages really travel through the server
 * replacement's relay (kind "im"): connect() checks the IM token with /relay/whoami and then long-polls
 * /relay/poll on a daemon thread; sendMessage() posts to /relay/send. Relay body (JSON):
 *   {"conv": "PRIVATE"|"SYSTEM"|..., "target": <id the sender addressed>, "objectName": "RC:TxtMsg",
 *    "content": <the UTF-8 text of MessageContent.encode()>, "user": {"id","name","portrait"} (optional)}
 * The app addresses peers as "<5-char country prefix><uid>" (e.g. "id-id42"); the relay knows the plain uid,
 * so the prefix is dropped on sending. A received message's target id is the sender's relay uid.
 * Connect and send callbacks arrive on the main thread, received messages on the polling thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import standin.relay.RelayClient;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static Context context;
    private static String appKey;
    private static OnReceiveMessageListener receiveListener;

    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rong-send");
        t.setDaemon(true);
        return t;
    });
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private volatile String token;
    private volatile String userId;
    private RelayClient.Poller poller;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context ctx, String key) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // The key is kept but never read, unlike IMLib, which uses it to identify the app to its
        // servers.
        appKey = key;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        TYPES.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Disconnects and stops receiving; the status becomes SIGN_OUT. */
    public void logout() {
        synchronized (this) {
            if (poller != null) poller.stop();
            poller = null;
            token = null;
            userId = null;
            status = ConnectionStatusListener.ConnectionStatus.SIGN_OUT;
        }
    }

    /**
     * pushContent and pushData are ignored here, unlike IMLib, which uses them for the push
     * notification to an offline recipient.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = Message.obtain(targetId, type, content);
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        message.setObjectName(tag == null ? null : tag.value());
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        // Ids come from a per-process counter that starts at 1 on each launch, unlike IMLib, which
        // takes them from its local message database.
        message.setMessageId(IDS.incrementAndGet());
        // onAttached fires although nothing is stored locally, unlike IMLib, which saves the
        // message before this call.
        if (callback != null) RelayClient.MAIN.post(() -> callback.onAttached(message));
        final String base = RelayClient.baseUrl(context), tok = token;
        sender.execute(() -> {
            ErrorCode error;
            if (tag == null || targetId == null) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (base == null) {
                error = ErrorCode.RC_CLIENT_NOT_INIT;
            } else if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED || tok == null) {
                error = ErrorCode.RC_NET_UNAVAILABLE;
            } else {
                try {
                    JSONObject body = RelayClient.obj("conv", type.name(), "target", targetId, "objectName", tag.value(),
                            "content", new String(content.encode(), StandardCharsets.UTF_8));
                    UserInfo u = content.getUserInfo();
                    if (u != null) body.put("user", RelayClient.obj("id", u.getUserId(), "name", u.getName(),
                            "portrait", u.getPortraitUri() == null ? null : u.getPortraitUri().toString()));
                    String to = targetId.contains("-") && targetId.length() > 5 ? targetId.substring(5) : targetId;
                    JSONObject env = RelayClient.send(base, tok, to, "im", body.toString());
                    if (env.optInt("result", -1) == 0) {
                        JSONObject data = env.optJSONObject("data");
                        if (data != null && data.has("time")) message.setSentTime(data.optLong("time"));
                        error = null;
                    } else {
                        error = ErrorCode.RC_MSG_SEND_FAIL;
                    }
                } catch (Exception e) {
                    error = ErrorCode.RC_NET_UNAVAILABLE;
                }
            }
            final ErrorCode result = error;
            if (callback != null) RelayClient.MAIN.post(() -> {
                if (result == null) callback.onSuccess(message);
                else callback.onError(message, result);
            });
        });
    }

    private void doConnect(String newToken, ConnectCallback callback) {
        final String base = RelayClient.baseUrl(context);
        synchronized (this) {
            if (newToken != null && newToken.equals(token) && (status == ConnectionStatusListener.ConnectionStatus.CONNECTED
                    || status == ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
                if (callback != null) RelayClient.MAIN.post(() -> callback.onError(ConnectionErrorCode.RC_CONNECTION_EXIST));
                return;
            }
            boolean reuse = newToken != null && newToken.equals(token) && poller != null && poller.isRunning();
            if (!reuse && poller != null) poller.stop();
            if (!reuse) poller = null;
            token = newToken;
            status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
        }
        RelayClient.daemon("rong-connect", () -> {
            ConnectionErrorCode error = null;
            String uid = null;
            if (base == null) {
                error = ConnectionErrorCode.RC_CLIENT_NOT_INIT;
            } else if (newToken == null || newToken.isEmpty()) {
                error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
            } else {
                try {
                    JSONObject env = RelayClient.whoami(base, newToken);
                    JSONObject data = env.optJSONObject("data");
                    if (env.optInt("result", -1) == 0 && data != null) uid = data.optString("uid", null);
                    if (uid == null) error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
                } catch (Exception e) {
                    error = ConnectionErrorCode.RC_NET_UNAVAILABLE;
                }
            }
            synchronized (this) {
                if (!newTokenIsCurrent(newToken)) return; // superseded by a later connect or a logout
                if (error == null) {
                    userId = uid;
                    status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    if (poller == null) {
                        Receiver receiver = new Receiver();
                        poller = receiver.self = new RelayClient.Poller(base, newToken, "im", receiver);
                    }
                } else {
                    status = error == ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT ? ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT
                            : error == ConnectionErrorCode.RC_NET_UNAVAILABLE ? ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE
                            : ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
                }
            }
            if (callback == null) return;
            final ConnectionErrorCode err = error;
            final String id = uid;
            RelayClient.MAIN.post(() -> {
                if (err == null) {
                    // This is always success because this stub keeps no local database, unlike
                    // IMLib, which opens one per user.
                    callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                    callback.onSuccess(id);
                } else {
                    callback.onError(err);
                }
            });
        });
    }

    private boolean newTokenIsCurrent(String t) {
        return t == null ? token == null : t.equals(token);
    }

    /** Turns relayed items into Messages for the receive listener. */
    private class Receiver implements RelayClient.Sink {
        RelayClient.Poller self;

        @Override
        public void onItems(JSONArray items) {
            for (int i = 0; i < items.length(); i++) {
                Message m = decode(items.optJSONObject(i));
                OnReceiveMessageListener l = receiveListener;
                if (m != null && l != null) {
                    try {
                        l.onReceived(m, items.length() - 1 - i);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onRejected(int result) {
            synchronized (RongIMClient.this) {
                if (poller == self) status = ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
            }
        }

        @Override
        public void onNetwork(boolean down) {
            synchronized (RongIMClient.this) {
                if (poller == self) status = down ? ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE
                        : ConnectionStatusListener.ConnectionStatus.CONNECTED;
            }
        }
    }

    private static Message decode(JSONObject item) {
        if (item == null) return null;
        try {
            String from = item.optString("from", null);
            JSONObject body = new JSONObject(item.optString("body", "{}"));
            Class<? extends MessageContent> type = TYPES.get(body.optString("objectName"));
            if (type == null) return null; // a type this client has not registered
            Constructor<? extends MessageContent> ctor = type.getDeclaredConstructor(byte[].class);
            ctor.setAccessible(true);
            MessageContent content = ctor.newInstance((Object) body.optString("content", "{}").getBytes(StandardCharsets.UTF_8));
            JSONObject u = body.optJSONObject("user");
            if (u != null) {
                String portrait = u.optString("portrait", null);
                content.setUserInfo(new UserInfo(u.optString("id", from), u.optString("name", null),
                        portrait == null ? null : Uri.parse(portrait)));
            }
            Conversation.ConversationType conv = Conversation.ConversationType.valueOf(body.optString("conv", "PRIVATE"));
            boolean toSender = conv == Conversation.ConversationType.PRIVATE || conv == Conversation.ConversationType.SYSTEM;
            Message m = Message.obtain(toSender ? from : body.optString("target", from), conv, content);
            m.setSenderUserId(from);
            m.setObjectName(body.optString("objectName"));
            m.setSentTime(item.optLong("time", System.currentTimeMillis()));
            m.setReceivedTime(System.currentTimeMillis());
            m.setMessageId(IDS.incrementAndGet());
            return m;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch are still to come. */
        boolean onReceived(Message message, int left);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public enum DatabaseOpenStatus {DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR}

    public enum ConnectionErrorCode {
        UNKNOWN(-1), RC_NET_UNAVAILABLE(30002), RC_CONN_TOKEN_INCORRECT(31004), RC_CONN_USER_BLOCKED(31009),
        RC_CLIENT_NOT_INIT(33001), RC_CONNECTION_EXIST(34001);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"), RC_NET_UNAVAILABLE(30002, "network unavailable"), RC_MSG_SEND_FAIL(30004, "send failed"),
        RC_CLIENT_NOT_INIT(33001, "client not initialised"), PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Nothing in this stub ever calls onChanged, unlike IMLib, which reports status changes to a
     * listener set with setConnectionStatusListener.
     */
    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."), CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"), UNCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(4, "Token incorrect."), CONN_USER_BLOCKED(6, "User blocked by admin"),
            SIGN_OUT(12, "user sign out");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
