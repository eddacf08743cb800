/*
 * Connects the RongCloud IM client to the app's screens and local database. init registers the
 * content classes and the receive listener, and connect or notifyConnectionChanged then opens the
 * link. Outcomes reach every Handler added through addHandler as android.os.Message "what" codes.
 * The listener sorts incoming messages by conversation type: chatroom content goes straight to the
 * handlers, while system and private messages are first saved through MessageController under a
 * key from buildRecordKey and then announced to the handlers and by broadcast intents.
 * sendPrivateMessage prefixes the peer id with a country code, and its send result updates the
 * matching stored ChatRecord, found with the same key scheme.
 */
package com.lemon.coolchat.binding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.MessageBase;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.model.SystemMsg;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.rongcloud.ui.message.CallStatusMessage;
import com.lemon.coolchat.rongcloud.ui.message.GameMessage;
import com.lemon.coolchat.rongcloud.ui.message.GiftMessage;
import com.lemon.coolchat.rongcloud.ui.message.TipsMessage;
import com.lemon.coolchat.rongcloud.ui.message.VideoMessage;
import com.lemon.coolchat.utils.BlacklistUtils;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;

import com.niuniu.web.callback.HttpCallback;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageManager {

    //需要执行的数据
    private final static int REFRESH_VIDEO_LIST = 1000;
    /**
     * These codes carry no obj. 1000 and 1002 equal RONG_CONNECTED and RONG_NEED_LOGIN, so a
     * handler gets the same what for either event.
     */
    private final static int REFRESH_GIFT_LIST = 1002;

    //融云连接结果，ConvertActivity 和 ChatActivity 按这些值处理
    private final static int RONG_CONNECTED = 1000;
    private final static int RONG_NEED_LOGIN = 1002;
    private final static int RONG_CONNECT_ERROR = 1003;

    //rongcloud
    private final static int RONG_MSG_NEWS = 0;
    /**
     * Codes for received messages: 0 carries a chatroom message's content, 3 a chatroom gift's
     * content, and 5 a Message that was saved or is a system message. Other codes are written
     * inline: 6 after the own profile is saved, 7 with a system message's extra, 8 with a game
     * Message and 9 with a type-10 system Message.
     */
    private final static int RONG_MSG_DB = 5;
    private final static int RONG_PUBLIC_GIFT = 3;

    /**
     * Holds what the last connect returned. logout reads null here as nothing to sign out of, and
     * init resets it.
     */
    public static RongIMClient connection;
    /**
     * Application context from init; broadcasts are skipped while it is null.
     */
    private static Context context;

    static {
        new HashMap<>();
    }

    /**
     * A copy-on-write list, so listener callbacks can iterate it while screens add or remove
     * handlers.
     */
    private static List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Filled after a successful connection from the stored broadcaster, or by setCurrentUser.
     */
    private static UserInfo currentUser;

    /**
     * Fetches the own profile. An empty body, a result other than 0 or missing data leaves the
     * stored broadcaster unchanged. Only a saved profile posts what 6, with no obj.
     */
    private static void fetchSelfInfo() {
        ApiClient.getInstance().getSelfInfo(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                BroadcasterInfoResult broadcasterInfoResult = JsonUtils.fromJson(data, BroadcasterInfoResult.class);
                if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0 &&
                        broadcasterInfoResult.getData() != null) {
                    MyApplication.saveBroadcaster(broadcasterInfoResult.getData());
                    postToHandlers(6, null);
                } else {
                    LogUtils.logVerbose("rongcloud", "getSelfInfo 用户信息解析失败");
                }
            }
        });
    }

    /**
     * Called after system messages of types 10 and 20.
     */
    static void refreshSelfInfo() {
        fetchSelfInfo();
    }

    /**
     * Indexed by the stored serverCountry value. Each code is five characters, which is exactly
     * what toPlainId strips.
     */
    public static final String[] countryCodes = {"id-id", "id-id", "ar-sa", "us-oa"};


    /**
     * Reverses the prefix added by getCountryPrefix. An id that contains a dash and is longer than
     * five characters loses its first five, so "id-id12345" becomes "12345", while "12345" or
     * "ab-c" come back unchanged.
     */
    private static String toPlainId(String uid){
        if (uid.contains("-") && uid.length() > 5){
            return uid.substring(5);
        }

        return uid;
    }

    // 按 serverCountry 取目标 id 的前缀
    public static String getCountryPrefix() {
        // A missing serverCountry reads as 0, which gives "id-id".
        int country = PrefsStore.getInstance().getIntOrZero("serverCountry");
        return countryCodes[country];
    }

    public static void refreshGiftList() {
        notifyHandlers(REFRESH_GIFT_LIST);
    }

    /**
     * Signs out only when connection was set by connect since init or the last logout.
     */
    public static void logout() {
        if (connection != null) {
            RongIMClient.getInstance().logout();
            connection = null;
        }
    }

    /**
     * Resets connection and initialises the client. It then registers each content class that the
     * listener and buildRecordKey compare by exact class, and finally installs the receive
     * listener.
     */
    public static void init(Context appContext, String appKey) {
        connection = null;
        context = appContext;
        RongIMClient.init(appContext, appKey);
        registerMessageType(VideoMessage.class);
        registerMessageType(TextMessage.class);
        registerMessageType(GiftMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(TipsMessage.class);
        registerMessageType(GameMessage.class);
        registerMessageType(RichContentMessage.class);
        registerMessageType(CallStatusMessage.class);
        RongIMClient.setOnReceiveMessageListener(messageListener);
    }

    public static void setCurrentUser(UserInfo info) {
        currentUser = info;
    }

    /**
     * A missing-annotation failure is printed and swallowed, so init goes on with the remaining
     * classes.
     */
    public static void registerMessageType(Class<? extends MessageContent> messageContent) {
        try {
            RongIMClient.registerMessageType(messageContent);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Keeps the returned client in connection; results arrive on callback.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        connection = RongIMClient.connect(token, callback);
    }

    /**
     * Connects with the given token and posts the outcome to every handler: 1000 when connected
     * (an existing connection counts, and the current user is filled in from the signed-in
     * broadcaster), 1002 when the token is refused, 1003 with the error code as obj otherwise.
     */
    public static void notifyConnectionChanged(String token) {
        // A client that is already connected is reported at once, without reconnecting.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            notifyHandlers(RONG_CONNECTED);
            return;
        }
        connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                Broadcaster self = MyApplication.getBroadcaster();
                if (self != null) {
                    // A broadcaster without a portrait gets a null portrait URI. With no stored
                    // broadcaster, currentUser keeps its old value.
                    setCurrentUser(new UserInfo(userId, self.getNickname(),
                            self.getPortrait() != null ? Uri.parse(self.getPortrait()) : null));
                }
                notifyHandlers(RONG_CONNECTED);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                LogUtils.logVerbose("rongcloud", "融云连接失败 " + errorCode.getValue());
                if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONNECTION_EXIST) {
                    notifyHandlers(RONG_CONNECTED);
                } else if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
                    notifyHandlers(RONG_NEED_LOGIN);
                } else {
                    postToHandlers(RONG_CONNECT_ERROR, errorCode.getValue());
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    /**
     * The account was signed in on another client or blocked: every handler gets 1002, the code
     * the screens answer with a new sign-in.
     */
    public static void notifyUserChanged() {
        notifyHandlers(RONG_NEED_LOGIN);
    }

    /**
     * Duplicate additions are ignored, so each handler gets one message per event.
     */
    public static void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Saves the sender's uid (country prefix stripped), nickname and portrait as a
     * SimpleBroadcaster. Any exception, such as from a null portrait URI, is printed and that
     * sender is not saved.
     */
    private static void cacheSender(Message message) {
        if (message.getContent().getUserInfo()!=null){
            try {
                SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
                simpleBroadcaster.setUid(toPlainId(message.getContent().getUserInfo().getUserId()));
                simpleBroadcaster.setNickname(message.getContent().getUserInfo().getName());
                simpleBroadcaster.setPortrait(message.getContent().getUserInfo().getPortraitUri().toString());
                SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every path through this listener returns false.
     */
    private static RongIMClient.OnReceiveMessageListener messageListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            LogUtils.logVerbose("rongcloud", " 收到融云消息 onReceivedmsgtype:" + message.toString());

            // Chatroom messages are not stored as chat records; they only refresh the sender cache
            // and go to the handlers.
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                cacheSender(message);
                if (message.getContent().getClass() == GiftMessage.class) {
                    // Strips the five-character country prefix from the gift sender and writes the
                    // plain id back into the content. Handlers of what 3 therefore read "12345"
                    // rather than "id-id12345".
                    String userid = ((GiftMessage) message.getContent()).getUserInfo().getUserId();
                    if (userid.contains("-")) {
                        userid = userid.substring(5);
                    }
                    ((GiftMessage) message.getContent()).getUserInfo().setUserId(userid);
                    postToHandlers(RONG_PUBLIC_GIFT, message.getContent());
                } else {
                    postToHandlers(RONG_MSG_NEWS, message.getContent());
                }

            } else if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                if (message.getContent().getClass() == TextMessage.class) {
                    TextMessage content = (TextMessage) message.getContent();
                    LogUtils.logVerbose("rongcloud", "融云系统消息" + content.getContent());
                    // System text is parsed as JSON into SystemMsg. When parsing yields null, the
                    // else branch saves the raw text instead.
                    SystemMsg msg = JsonUtils.fromJson(content.getContent(), SystemMsg.class);
                    if (msg != null) {
                        // Every type saves the content under the received-message key. Type 10
                        // also refreshes the own profile and posts 9 with the Message, type 20
                        // posts 7 with the extra before refreshing, and 11 and other types only
                        // save.
                        switch (msg.getContentType()) {
                            case 10:
                                MessageController.saveMessageWithId(msg.getContent(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                                refreshSelfInfo();
                                postToHandlers(9, message);
                                break;
                            case 11:
                                MessageController.saveMessageWithId(msg.getContent(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                                break;
                            case 20:
                                MessageController.saveMessageWithId(msg.getContent(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                                postToHandlers(7, content.getExtra());
                                refreshSelfInfo();
                                break;
                            default:
                                MessageController.saveMessageWithId(msg.getContent(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                        }

                    } else {
                        MessageController.saveMessageWithId(content.getContent(),buildRecordKey(0,message),toPlainId(message.getTargetId()));
                    }
                }

                // Runs for every system message, including non-text ones that were never saved.
                postToHandlers(RONG_MSG_DB, message);
                if (context != null) context.sendBroadcast(new Intent("main_activity_receive")); // the main screen's list and badge

            } else if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // Blocked peers are dropped before anything is cached or saved, and the handlers
                // hear nothing.
                if (message.getTargetId() != null) {
                    if (BlacklistUtils.getInstance().isBlacklisted(toPlainId(message.getTargetId()))) {
                        return false; //blocked
                    }
                }
                // The same sender caching that cacheSender does.
                try { //更新用户融云信息
                    if (message.getContent().getUserInfo()!=null){
                        SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
                        simpleBroadcaster.setUid(toPlainId(message.getContent().getUserInfo().getUserId()));
                        simpleBroadcaster.setNickname(message.getContent().getUserInfo().getName());
                        simpleBroadcaster.setPortrait(message.getContent().getUserInfo().getPortraitUri().toString());
                        SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stays null for GameMessage and for unlisted classes, so those send no what 5 and
                // no main_activity_receive broadcast.
                ChatRecord msgRecord = null;
                if (message.getContent().getClass() == TextMessage.class) {
                    TextMessage content = (TextMessage) message.getContent();
                    LogUtils.logVerbose("rongcloud", "融云文本消息 TextMessage " + content.getContent());
                    msgRecord = MessageController.saveMessageWithId(content.getContent(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                } else if (message.getContent().getClass() == GiftMessage.class) {
                    GiftMessage content = (GiftMessage) message.getContent();
                    LogUtils.logVerbose("rongcloud", "融云礼物消息 GiftMessage |" + content.getContent());
                    // The gift text is the gift_message_sent string resource filled with the gift
                    // content, stored with the gift image under the received-message key.
                    MessageBase msg = MessageController.createMessageBaseWithImage(context.getString(R.string.gift_message_sent, ((GiftMessage) message.getContent()).getContent()), content.getImageUrl(), buildRecordKey(0, message));
                    // Only a non-null result from saveMessageIfNew leads to the gift_broadcast
                    // intent carrying the gift id and to the notifications below.
                    msgRecord = MessageController.saveMessageIfNew(toPlainId(message.getTargetId()), msg, 0, false);
                    if (msgRecord != null) {//更新礼物列表
                        Intent mIntent = new Intent();
                        mIntent.putExtra("intend_data", String.valueOf(content.getGiftId()));
                        mIntent.setAction("gift_broadcast");
                        if (context != null) {
                            context.sendBroadcast(mIntent);
                        }
                    }
                } else if (message.getContent().getClass() == ImageMessage.class) {
                    msgRecord = MessageController.saveImageRecord(((ImageMessage) message.getContent()).getRemoteUri().toString(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                } else if (message.getContent().getClass() == VideoMessage.class) {
                    msgRecord = MessageController.saveVideoRecord((VideoMessage) message.getContent(), buildRecordKey(0, message),toPlainId(message.getTargetId()));
                } else if (message.getContent().getClass() == TipsMessage.class) {
                    TipsMessage content = (TipsMessage) message.getContent();
                    LogUtils.logVerbose("rongcloud", " TipsMessage 提醒消息" + content.getContent());
                    msgRecord = MessageController.saveTipsRecord(buildRecordKey(0, message),toPlainId(message.getTargetId()),content.getContent());
                } else if (message.getContent().getClass() == GameMessage.class) {
                    // Game messages go to the handlers only, as what 8 with the whole Message;
                    // nothing is saved.
                    postToHandlers(8, message);
                } else if (message.getContent().getClass() == CallStatusMessage.class) {
                    CallStatusMessage content = (CallStatusMessage) message.getContent();
                    msgRecord = MessageController.saveCallStatusRecord(buildRecordKey(0, message),toPlainId(message.getTargetId()),content.getDuration(),content.getCallStatus());
                }
                if (msgRecord != null) {
                    postToHandlers(RONG_MSG_DB, message);
                    // As on the RTM path: the main screen's list and badge, unless this peer's chat is in front.
                    if (context != null && !CommonUtils.openChatPeerId.equals(toPlainId(message.getTargetId()))) {
                        context.sendBroadcast(new Intent("main_activity_receive"));
                    }
                }
            }
            return false;
        }
    };

    public static void refreshVideoList(String content) {
        notifyHandlers(REFRESH_VIDEO_LIST);
    }

    public static void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Iterates a snapshot of the list on the caller's thread, so handlers may be added or removed
     * meanwhile.
     */
    private static void postToHandlers(int what, Object value) {

        for (Handler handler : handlers) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = what;
            msg.obj = value;
            handler.sendMessage(msg);
        }
    }

    /**
     * The target id is the country prefix plus toID, e.g. "ar-sa" + "12345". The callbacks find
     * the local record with buildRecordKey(1, message), which is the own user id, an underscore,
     * and the content's time or extra.
     */
    public static void sendPrivateMessage(String toID, MessageContent msgContent) {
        String targetId = getCountryPrefix() + toID;
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, msgContent, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                LogUtils.logVerbose("rongcloud", "sendPrivateMessage  onAttached 消息保存成功" + message.toString());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                LogUtils.logVerbose("rongcloud", "rongSendMsg onError 消息发送失败" + errorCode + "|message:" + message.toString());
                // A missing record is ignored. sendState 1 marks a failure, but a record already
                // at 0 (sent) keeps that state and no broadcast goes out.
                ChatRecord record = ChatRecordDao.getInstance().findByMessageId(buildRecordKey(1, message));
                if (record != null) {
                    if (record.getSendState() == 0) return;
                    record.setSendState(1);
                    ChatRecordDao.getInstance().update(record);
                    Intent mItent = new Intent();
                    mItent.setAction("send_message_OUT");
                    mItent.putExtra("uid", record.getUid());
                    mItent.putExtra("msgid", record.getMessageID());
                    mItent.putExtra("state", 1);
                    if (context != null) {
                        context.sendBroadcast(mItent);
                    }
                }
            }

            @Override
            public void onSuccess(Message message) {
                LogUtils.logVerbose("rongcloud", "rongSendMsg 消息发送成功" + message.toString());
                ChatRecord record = ChatRecordDao.getInstance().findByMessageId(buildRecordKey(1, message));
                if (record != null) {
                    String extra = record.getExtra();
                    // Records tagged "tag_chat_robot" are left untouched and are not announced.
                    if (extra != null && extra.equals("tag_chat_robot")) {
                        return;
                    }
                    // Marks the record as sent (0) and read (1), saves it, then broadcasts
                    // send_message_OUT with the uid, the message id and state 0.
                    record.setSendState(0);
                    record.setReadState(1);
                    ChatRecordDao.getInstance().update(record);
                    Intent mItent = new Intent();
                    mItent.setAction("send_message_OUT");
                    mItent.putExtra("uid", record.getUid());
                    mItent.putExtra("msgid", record.getMessageID());
                    mItent.putExtra("state", 0);
                    if (context != null) {
                        context.sendBroadcast(mItent);
                    }
                }
            }
        });
    }

    /**
     * Works like postToHandlers, but obj stays null.
     */
    private static void notifyHandlers(int what) {
        for (Handler handler : handlers) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = what;
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the ChatRecord message id. For type 0 (received) the prefix is the plain target id,
     * else the sender's plain id, else "0" with no underscore; any other type uses the own user
     * id. The suffix depends on the exact content class, and a class not listed, such as
     * GameMessage, yields "".
     */
    public static String buildRecordKey(int type, Message mMessage) {
        String timetranID = null;
        String prefix = null;
        if (type == 0) {
            if (mMessage.getTargetId() != null) { //收到信息
                prefix = toPlainId(mMessage.getTargetId()) + "_";

            } else if (mMessage.getContent().getUserInfo() != null) {
                prefix = toPlainId(mMessage.getContent().getUserInfo().getUserId()) + "_";

            } else {
                prefix = "0";
            }

        } else {
            prefix = PrefsStore.getInstance().getUserId() + "_"; //发送信息
        }

        if (mMessage.getContent().getClass() == TextMessage.class) {
            // A 13-character extra is used as the id; otherwise the sent time is used. For target
            // "id-id12345" and extra "abcdefghijklm" the key is "12345_abcdefghijklm"; a
            // 12-character extra falls back to "12345_" plus getSentTime.
            timetranID = ((TextMessage) mMessage.getContent()).getExtra() != null && ((TextMessage) mMessage.getContent()).getExtra().length() == 13 ? ((TextMessage) mMessage.getContent()).getExtra() : String.valueOf(mMessage.getSentTime());
            return prefix + timetranID;
        } else if (mMessage.getContent().getClass() == GiftMessage.class) {
            return prefix + ((GiftMessage) mMessage.getContent()).getSendTime();
        } else if (mMessage.getContent().getClass() == ImageMessage.class) {
            // Image keys use the extra only, with no sent-time fallback.
            return prefix + ((ImageMessage) mMessage.getContent()).getExtra();
        } else if (mMessage.getContent().getClass() == VideoMessage.class) {
            return prefix + ((VideoMessage) mMessage.getContent()).getSendTime();
        } else if (mMessage.getContent().getClass() == RichContentMessage.class) {
            timetranID = ((RichContentMessage) mMessage.getContent()).getExtra() != null ? ((RichContentMessage) mMessage.getContent()).getExtra() : String.valueOf(mMessage.getSentTime());
            return prefix + timetranID;
        } else if (mMessage.getContent().getClass() == TipsMessage.class) {
            // Tips and call-status keys use the content's own send time when it is set, else the
            // message's sent time.
            timetranID = ((TipsMessage) mMessage.getContent()).getSendTime() != null ? prefix + ((TipsMessage) mMessage.getContent()).getSendTime() : prefix + String.valueOf(mMessage.getSentTime());
            return timetranID;
        } else if (mMessage.getContent().getClass() == CallStatusMessage.class) {
            CallStatusMessage content = (CallStatusMessage) mMessage.getContent();
            timetranID = content.getSendTime() != null ? prefix + content.getSendTime() : prefix + String.valueOf(mMessage.getSentTime());
            return timetranID;
        }
        return "";
    }
}
