/*
 * Wraps one Agora RTM client as a process-wide singleton that carries peer chat messages and
 * video-call invitations. init stores the Context, creates the client with a listener that parses
 * incoming JSON into Message objects and turns them into broadcasts or database writes, and then
 * registers the call-event listener. login, sendMessage and the invitation methods all act on that
 * same client and do nothing useful while it is null. Results for outgoing messages come back
 * through ChatRecordDao rows and "send_message_OUT" broadcasts. Call results go to a Handler and
 * two listener fields set by the caller. The online flag, the stored remote and local invitations
 * and the static fetch flag are state shared by all these callbacks.
 */
package com.lemon.coolchat.signal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.video.RemoteVideoCallActy;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.Message;
import com.lemon.coolchat.entity.MessageBase;
import com.lemon.coolchat.events.ChatEventListener;
import com.lemon.coolchat.events.PairEventListener;
import com.lemon.coolchat.model.PowerManager;
import com.lemon.coolchat.model.RTMTokenModel;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.server.ScreenAndLockService;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.BlacklistUtils;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.LoganUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.rong.imlib.RongIMClient;

import java.util.Map;

public class AgoraSignalManager {
    /**
     * Null until initClient succeeds. The refuse, accept and cancel methods dereference it without
     * a check; they only reach it when a stored invitation exists, and invitations are only stored
     * through this client.
     */
    private RtmClient rtmClient;
    /**
     * The incoming invitation currently being handled. It is matched by channel and caller id in
     * acceptInvitation and refuseInvitation, which clear it afterwards; a new accepted invitation
     * simply replaces it.
     */
    private RemoteInvitation remoteInvitation;
    /**
     * The most recent outgoing invitation created by sendInvitation; each new send overwrites it,
     * so cancelInvitation can only cancel the latest one.
     */
    private LocalInvitation localInvitation;
    /**
     * Receives what 100 (with the callee id as obj) when a local invitation is accepted, and what
     * 101 when either side refuses; null means these results are dropped.
     */
    private Handler handler;
    private Context context;
    public ChatEventListener connectionListener;
    public PairEventListener callCancelListener;
    /**
     * Mirrors the last connection state report: true only for state 3, false for any other. Also
     * cleared when logout succeeds. sendMessage reads it to decide between sending and re-login.
     */
    private boolean online = false;

    /**
     * Filled from PrefsStore key "AGORA_APPID" each time initClient builds a client.
     */
    private static String agoraAppId = "";

    /**
     * Created eagerly at class load and never set back to null in this class, so the null check in
     * getInstance does not trigger here.
     */
    private static AgoraSignalManager instance = new AgoraSignalManager();
    /**
     * Static busy marker, true from the start of fetchBroadcasterInfo until either of its
     * callbacks runs; isCalling reads it so a second invitation is refused during the lookup.
     */
    private static boolean isFetchingBroadcaster = false;

    public static AgoraSignalManager getInstance(){
        if(instance==null)
            instance = new AgoraSignalManager();
        return instance;
    }

    /**
     * Builds the client at most once. If createInstance throws, the exception is only printed and
     * rtmClient stays null, so a later init call tries again.
     */
    private void initClient() {
        if (rtmClient == null) {
            agoraAppId = PrefsStore.getInstance().getString("AGORA_APPID");
            try {
                rtmClient = RtmClient.createInstance(context, agoraAppId, new RtmClientListener() {
                    @Override
                    public void onConnectionStateChanged(int state, int reason) {
                        LogUtils.logVerbose("AgoraOnlySignal", "agora RTM ConnectionStateChanged -->" + state);
                        // Any state other than 3 counts as offline, so sendMessage will re-login
                        // instead of sending while reconnecting.
                        if (state != 3) {
                            online = false;
                        }else {
                            online = true;
                        }
                        // State 5 (aborted): the SDK gives the connection up, so AgoraLoginReceiver logs in again.
                        if (state == 5) {
                            context.sendBroadcast(new Intent("com.miumiu.yizhiliao.agora.login").setPackage(context.getPackageName()));
                        }
                    }

                    @Override
                    public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                        Message remoteMessage;
                        LogUtils.logVerbose("AgoraOnlySignal","onMessageInstantReceive-->"+rtmMessage.getText() +"===>"+ peerId);
                        try {
                            // If parsing throws JsonSyntaxException, the catch at the end drops
                            // the message; a null result or a Message without body is ignored
                            // silently.
                            remoteMessage = JsonUtils.fromJson(rtmMessage.getText(), Message.class);
                            if (remoteMessage == null || remoteMessage.getMessage() == null)
                                return;
                            MessageBase messageContent = remoteMessage.getMessage();

                            //黑名单消息拒收
                            if(BlacklistUtils.getInstance().isBlacklisted(peerId)){
                                return;
                            }

                            //广播消息
                            if (messageContent.getMessageID().equals("-1")) {
                                String value = messageContent.getEvent();
                                if (value == null) return;
                                if (value.equals("call-end")) { //用户余额不足
                                    Intent intent = new Intent();
                                    intent.setAction("no_enouth_money");
                                    context.sendBroadcast(intent);
                                } else if (value.equals("gift")) {
                                    // A gift event with request "-1" is skipped while the
                                    // RongIMClient connection reports CONNECTED; in every other
                                    // case the gift content is broadcast under "intend_data".
                                    if (messageContent.getRequest() != null && messageContent.getRequest().equals("-1") && MessageManager.connection.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
                                        return;
                                    String message = messageContent.getContent();
                                    Intent intent = new Intent();
                                    intent.putExtra("intend_data", message);
                                    intent.setAction("gift_broadcast");
                                    context.sendBroadcast(intent);
                                } else if (value.equals("forbid")) { // account banned: MyBroadcaster shows the notice
                                    Intent intent = new Intent();
                                    intent.putExtra("intend_data", messageContent.getContent());
                                    intent.setAction("com.miumiu.yizhiliao.account.forbid");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                } else if (value.equals("upload-log")) {
                                    LoganUtils.uploadLogs();
                                }
                            } else { //私聊消息
                                // The request field picks the kind of private message: null is
                                // plain chat, "-3" a gift, "-4" a translation; any other value is
                                // ignored.
                                String request = messageContent.getRequest();
                                if (request == null) {//普通用户消息
                                    // The message is saved before the broadcasts go out, so
                                    // receivers that reload from the database already find it.
                                    MessageController.saveMessageIfNew(peerId, messageContent, 0, false);
                                    Intent intent = new Intent();
                                    intent.setAction("receive_message");
                                    context.sendBroadcast(intent);
                                    // Messages from the peer in CommonUtils.openChatPeerId are not
                                    // sent to the main activity. Every other sender triggers
                                    // "main_activity_receive".
                                    if(!CommonUtils.openChatPeerId.equals(peerId)){
                                        Intent notifyIntent = new Intent();
                                        notifyIntent.setAction("main_activity_receive");
                                        context.sendBroadcast(notifyIntent);
                                    }
                                } else if (request.equals("-3")) {//礼物消息
                                    String value = messageContent.getEvent();
                                    if (value == null) return;
                                    if (value.equals("gift")) {
                                        String url = "";
                                        // url stays "" unless the incoming message carries a
                                        // non-empty image.
                                        if(messageContent.getImage()!=null && !TextUtils.isEmpty(messageContent.getImage())){
                                            url = messageContent.getImage();
                                        }
                                        // The gift text comes from the tip_2 format filled with
                                        // the incoming content. It is stored with the incoming
                                        // message ID and the image URL as a new message from the
                                        // peer.
                                        String text = context.getString(R.string.tip_2, messageContent.getContent());
                                        MessageBase msg = MessageController.createMessageBaseWithImage(text, url, messageContent.getMessageID());
                                        MessageController.saveMessageIfNew(peerId, msg, 0, false);
                                    }
                                    // Here the broadcast order is reversed compared with plain
                                    // chat: "main_activity_receive" first, then "receive_message".
                                    // A "-3" message whose event is not "gift" still sends both
                                    // broadcasts without saving anything.
                                    if(!CommonUtils.openChatPeerId.equals(peerId)){
                                        Intent notifyIntent = new Intent();
                                        notifyIntent.setAction("main_activity_receive");
                                        context.sendBroadcast(notifyIntent);
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("receive_message");
                                    context.sendBroadcast(intent);
                                } else if (request.equals("-4")) { //翻译消息
                                    // A translation request is answered by storing the content,
                                    // with the translate tag appended, as an outgoing text to the
                                    // sender. Nothing is sent here.
                                    MessageController.saveOutgoingTextRecord(messageContent.getContent() + context.getResources().getString(R.string.translate_tag),peerId);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTokenExpired() {
                        // Asks the server for a new token. On success it is stored under
                        // "TRMtoken", the key loginWithStoredCredentials reads, and handed to
                        // renewToken. A failed request or a response without token does nothing.
                        ApiClient.getInstance().request(ApiUrls.rtmTokenUrl,null,new HttpCallback() {

                            @Override
                            public void onSuccess(String data) {
                                LogUtils.logVerbose("AgoraOnlySignal"," 重新获取RTM token");
                                RTMTokenModel model = JsonUtils.fromJson(data,RTMTokenModel.class);
                                if(model!=null && model.getData()!=null && model.getData().getToken()!=null){
                                    PrefsStore.getInstance().putString("TRMtoken",model.getData().getToken());
                                    if(rtmClient!=null){
                                        rtmClient.renewToken(model.getData().getToken(),null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Map<String, ?> params) { }
                        });
                    }

                    @Override
                    public void onPeersOnlineStatusChanged(Map<String, Integer> onlineStatus) {

                    }

                    @Override
                    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

                    }

                    @Override
                    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

                    }

                    @Override
                    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                    }

                    @Override
                    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initCallEventListener(){
        if (rtmClient == null) return;
        // Only runs once a client exists; init calls it every time, so each init replaces the
        // listener with a fresh one.
        RtmCallManager callManager = rtmClient.getRtmCallManager();
        callManager.setEventListener(new RtmCallEventListener() {

            @Override
            public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {

            }

            @Override
            public void onLocalInvitationCanceled(LocalInvitation localInvitation) {

            }

            @Override
            public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {

            }

            @Override
            public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
                LogUtils.logVerbose("AgoraOnlySignal"," onRemoteInvitationReceived 我已经收到呼叫了------》》》》"+remoteInvitation.toString());
                // While busy the new invitation is refused as it is, so the stored one that is
                // being fetched or shown stays; otherwise it becomes the stored invitation.
                if(isCalling()){
                    rtmClient.getRtmCallManager().refuseRemoteInvitation(remoteInvitation, null);
                }else {
                    // The invitation is stored before the blacklist check. A blacklisted caller's
                    // invitation therefore remains matchable by acceptInvitation and
                    // refuseInvitation, even though no call screen is opened for it.
                    AgoraSignalManager.this.remoteInvitation = remoteInvitation;
                    if(BlacklistUtils.getInstance().isBlacklisted(remoteInvitation.getCallerId())){
                        LogUtils.logVerbose("AgoraOnlySignal"," onRemoteInvitationReceived 黑名单");
                        return;
                    }
                    // The invitation content is used directly only if it parses to a Broadcaster
                    // whose uid equals the caller id. For caller "1234" with content uid 1234,
                    // String.valueOf gives "1234", the ids match, and the call screen opens
                    // without a server lookup; otherwise the info is fetched.
                    if(!TextUtils.isEmpty(remoteInvitation.getContent())){//邀请内容携带主播信息
                        Broadcaster info = JsonUtils.fromJson(remoteInvitation.getContent(),Broadcaster.class);
                        if(info!=null && info.getUid()!=null && remoteInvitation.getCallerId().equals(String.valueOf(info.getUid()))){
                            startVideoCall(remoteInvitation.getChannelId(),info);
                            return;
                        }
                    }
                    fetchBroadcasterInfo(remoteInvitation.getCallerId(),remoteInvitation.getChannelId());
                }
            }

            /**
             * 主播已取消呼叫邀请
             */
            @Override
            public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
                // Forwards channel and caller id of the cancelled invitation. callCancelListener
                // is dereferenced without a null check, so it must be set before a cancellation
                // can arrive.
                callCancelListener.onPairReceived(remoteInvitation.getChannelId(),remoteInvitation.getCallerId());
            }

            @Override
            public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {

            }

            @Override
            public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
                try {
                    if(handler!=null){
                        // Sends what 101 with no payload, the same message used for a refused
                        // local invitation, so the handler cannot tell which side refused.
                        handler.obtainMessage(101).sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {

            }

            @Override
            public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
                LogUtils.logVerbose("AgoraOnlySignal"," 返回给主叫：被叫已接受呼叫邀请。 --onInviteAcceptedByPeer->>");
                if(handler!=null){
                    // The callee id rides in msg.obj so the handler knows which peer accepted.
                    android.os.Message msg = handler.obtainMessage(100);
                    msg.obj = localInvitation.getCalleeId();
                    msg.sendToTarget();
                }
            }

            @Override
            public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
                try {
                    if(handler!=null){
                        handler.obtainMessage(101).sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when either busy condition holds, false otherwise.
     */
    private boolean isCalling(){
        if(isFetchingBroadcaster) return true;
        if(ApplicationHelper.isForeground()){
            return true;
        }
        return false;
    }

    public void clearHandler(){
        // After this, accept and refuse results from the call manager are dropped until setHandler
        // is called again.
        if(handler!=null)
            handler = null;
    }

    /**
     * Reads the user id and token saved in PrefsStore. A token renewed in onTokenExpired is picked
     * up here because it is stored under the same key.
     */
    public void loginWithStoredCredentials() {
        String account = PrefsStore.getInstance().getString("my_userid");
        String token = PrefsStore.getInstance().getString("TRMtoken");
        getInstance().login(account,token);
    }

    public void clearConnectionListener(){
        // Once cleared, login and logout results are no longer reported to anyone.
        if(connectionListener!=null)
            connectionListener = null;
    }

    /**
     * 获取主播信息
     */
    private void fetchBroadcasterInfo(String uid,String channelName){
        // The flag is set before the request and cleared in both callbacks. A response that fails
        // to parse or has a non-zero result clears the flag but opens no call screen.
        isFetchingBroadcaster = true;
        ApiClient.getInstance().getBroadcasterInfo(uid,new HttpCallback() {

            @Override
            public void onSuccess(String data) {
                isFetchingBroadcaster = false;
                Log.w("AgoraOnlySignal", "onSuccess: " );
                BroadcasterInfoResult brodInfo = JsonUtils.fromJson(data,BroadcasterInfoResult.class);
                if(brodInfo!=null){
                    if(brodInfo.getResult()==0) {
                        LogUtils.logVerbose("AgoraOnlySignal","主播信息："+data);
                        startVideoCall(channelName,brodInfo.getData());
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> params) {
                isFetchingBroadcaster = false;
                Log.w("AgoraOnlySignal", "onSuccess: " );
            }
        });
    }

    /**
     * online is cleared only on success; a failure passes its error code to
     * connectionListener.onCountChanged, and online is left to the connection state callback.
     */
    public void logout() {
        if (rtmClient != null) {
            rtmClient.logout(new ResultCallback<Void>()  {

                @Override
                public void onSuccess(Void responseInfo) {
                    online = false;
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    if(connectionListener!=null){
                        connectionListener.onCountChanged(errorInfo.getErrorCode());
                    }
                }
            });
        }
    }

    /**
     * Creates the client through init with the application context when needed. Success reports
     * account and token through onValuesChanged, failure reports the error code through
     * onStateChanged. If the client still cannot be built, nothing is called back.
     */
    public void login(final String account, final String token) {
        // On the first start the client was not made yet (MyApplication makes it only once a language is set).
        if (rtmClient == null) init(MyApplication.getInstance().getApplicationContext());
        if (rtmClient != null) {
            rtmClient.login(token, account, new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void responseInfo) {
                    if (connectionListener != null) {
                        connectionListener.onValuesChanged(account, token);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    if (connectionListener != null) {
                        connectionListener.onStateChanged(errorInfo.getErrorCode());
                    }
                }
            });
        }
    }

    /**
     * Records tagged "tag_chat_robot" are left untouched. Otherwise the record becomes sent (0)
     * and read (1). The broadcast goes out before the row is written back through ChatRecordDao.
     */
    private void markMessageSent(String messageID) {
        ChatRecord contact = ChatRecordDao.getInstance().findByMessageId(messageID);
        if (contact != null) {
            if(contact.getExtra()!=null && contact.getExtra().equals("tag_chat_robot")) return;
            //本地状态更新为 发送成功0
            contact.setSendState(0);
            //记录已读状态为已读
            contact.setReadState(1);

            //广播更新
            Intent intent = new Intent();
            intent.setAction("send_message_OUT");
            intent.putExtra("uid", contact.getUid());
            intent.putExtra("msgid", contact.getMessageID());
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
            //本地数据库更新
            ChatRecordDao.getInstance().update(contact);
        }
    }

    /**
     * Does nothing unless both the channel and the caller id match the stored invitation; after
     * refusing, the stored invitation is cleared so it cannot be answered twice.
     */
    public void refuseInvitation(String channelId,String fromUserId) {
        if(remoteInvitation!=null && remoteInvitation.getChannelId().equals(channelId) && remoteInvitation.getCallerId().equals(fromUserId)){
            rtmClient.getRtmCallManager().refuseRemoteInvitation(remoteInvitation, null);
            remoteInvitation = null;
        }
    }



    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isOnline() {
        return online;
    }

    public void setConnectionListener(ChatEventListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setCallCancelListener(PairEventListener callCancelListener) {
        this.callCancelListener = callCancelListener;
    }

    /**
     * Order matters: the context must be set before initClient, because the client callbacks use
     * it for broadcasts, and the call listener can only be registered once the client exists.
     */
    public void init(Context context){
        this.context = context;
        initClient();
        initCallEventListener();
    }

    /**
     * Offline and historical messaging are both turned off, so the message is sent only as a live
     * peer message. While offline nothing is sent: a login is started and the record is marked
     * failed at once, with no retry.
     */
    public void sendMessage(String uid, String message, final String messageId) {
        LogUtils.logDebug("agora","融云消息发送 sendMessage--> isonline"+isOnline()+"|msgid:"+messageId+"|message:"+message );
        if (isOnline()) {
            RtmMessage rtmMessage = rtmClient.createMessage();
            rtmMessage.setText(message);
            SendMessageOptions options = new SendMessageOptions();
            options.enableHistoricalMessaging = false;
            options.enableOfflineMessaging = false;
            rtmClient.sendMessageToPeer(uid, rtmMessage, options, new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtils.logDebug("agora", "消息发送成功 onMessageSendSuccess-->" + messageId);
                    markMessageSent(messageId);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    String info = errorInfo.getErrorCode()+"|"+errorInfo.getErrorDescription();
                    LogUtils.logDebug("agora", " 消息发送失败 onMessageSendError-->" + info + " |messageId" + messageId);
                    int errorCode = errorInfo.getErrorCode();
                    // Error codes 3 and 4 are handled like success and mark the record as sent;
                    // every other code goes to onMessageSendFailed.
                    if(errorCode==3 ||
                    errorCode==4){
                        markMessageSent(messageId);
                    }else {
                        AgoraSignalManager.this.onMessageSendFailed(messageId);
                    }
                }
            });
        } else {
            //当前处于断开连接状态时，再次触发登录。
            loginWithStoredCredentials();
            onMessageSendFailed(messageId);
        }
    }

    /**
     * Cancels only when channel and callee both match the latest local invitation, then clears it;
     * a mismatch is a no-op.
     */
    public void cancelInvitation(String channelId,String calleeId) {
        if (localInvitation != null && localInvitation.getChannelId().equals(channelId) && localInvitation.getCalleeId().equals(calleeId)) {
            rtmClient.getRtmCallManager().cancelLocalInvitation(localInvitation, null);
            localInvitation = null;
        }
    }

    /**
     * A record already in send state 0 is skipped, so a late failure never turns a message that
     * was already marked sent into a failed one. The new state 1 is written before the optional
     * broadcast.
     */
    private void onMessageSendFailed(String messageId) {
        ChatRecord contact = ChatRecordDao.getInstance().findByMessageId(messageId);
        if (contact != null && contact.getSendState()!=0) {
            //发送本地数据库更新
            contact.setSendState(1);
            ChatRecordDao.getInstance().update(contact);

            // The UI is told about the failure only when CommonUtils.openChatPeerId is non-empty.
            // The database row is updated either way.
            if(!CommonUtils.openChatPeerId.equals("")){
                //广播更新
                Intent intent = new Intent();
                intent.setAction("send_message_OUT");
                intent.putExtra("uid", contact.getUid());
                intent.putExtra("msgid", contact.getMessageID());
                intent.putExtra("state", 1);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Each call replaces the stored local invitation. The callback only reports whether sending
     * worked; acceptance or refusal arrives later through the handler. With no client, nothing
     * happens and the callback is never called.
     */
    public void sendInvitation(String channelId, String uid,String content, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            localInvitation = rtmClient.getRtmCallManager().createLocalInvitation(uid);
            localInvitation.setContent(content);
            localInvitation.setChannelId(channelId);
            rtmClient.getRtmCallManager().sendLocalInvitation(localInvitation, callback);
        }
    }

    /**
     * Accepts only when channel and caller id match the stored invitation, then clears it so a
     * later refuse or accept is a no-op.
     */
    public void acceptInvitation(String channelId, String callerId) {
        LogUtils.logVerbose("AgoraOnlySignal"," InviteAccept 接听电话");
        if(remoteInvitation!=null && remoteInvitation.getChannelId().equals(channelId) && remoteInvitation.getCallerId().equals(callerId)){
            rtmClient.getRtmCallManager().acceptRemoteInvitation(remoteInvitation, null);
            remoteInvitation = null;
        }
    }

    /**
     * info must be non-null because its uid is read at once; both callers pass a Broadcaster from
     * JSON, and the invitation path checks it before calling.
     */
    private void startVideoCall(String channel,Broadcaster info) {
        // A call while the screen is locked: the service wakes the screen until the call screen closes.
        if (PowerManager.getInstance().isLocked()) {
            context.startService(new Intent(context, ScreenAndLockService.class));
        }
        Intent activityIntent = new Intent(context, RemoteVideoCallActy.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an Activity; CLEAR_TOP
        // reuses an existing call screen in the task.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("channel", channel);
        activityIntent.putExtra("accountId", info.getUid());
        Bundle bundle = new Bundle();
        // The whole Broadcaster travels as a Serializable under "Object_data", next to the channel
        // and account id extras.
        bundle.putSerializable("Object_data", info);
        activityIntent.putExtras(bundle);
        context.startActivity(activityIntent);
    }
}
