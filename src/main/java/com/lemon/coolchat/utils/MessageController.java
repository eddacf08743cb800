/*
 * Builds chat messages as MessageBase objects, stores them as ChatRecord rows through
 * ChatRecordDao and sends them over RongCloud, with local gifts going over Agora signalling
 * instead. Creation funnels into newMessageBase, which sets type-specific image, event and extend
 * fields. Ids come either from the stored my_userid plus a timestamp, or from a caller string
 * whose tail after the last underscore is parsed as the timestamp. saveMessageIfNew turns a
 * MessageBase into a record through buildChatRecord and may then send it; sendMessage picks the
 * RongCloud message class from the numeric type. Chat type 1 starts a record as read with send
 * state 2, any other chat type starts it unread with send state 0, and only chat type 0 is checked
 * for duplicates.
 */
package com.lemon.coolchat.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.ExtraEntity;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.entity.Message;
import com.lemon.coolchat.entity.MessageBase;
import com.lemon.coolchat.rongcloud.ui.message.CallStatusMessage;
import com.lemon.coolchat.rongcloud.ui.message.GameMessage;
import com.lemon.coolchat.rongcloud.ui.message.GiftMessage;
import com.lemon.coolchat.rongcloud.ui.message.TipsMessage;
import com.lemon.coolchat.rongcloud.ui.message.VideoMessage;
import com.lemon.coolchat.signal.AgoraSignalManager;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.Date;
import java.util.regex.Pattern;

public class MessageController {

    // Constants
    private static final String DIGIT_REGEX = "[0-9]{8,}";

    // Convenience Method to Send Image Message
    public static void sendImageMessage(String uid, String imagePath, String messageId, String imageUrl) {
        // The id is the file name between the last slash and the last underscore:
        // /img/42_5000_a.jpg gives 42_5000, whose tail 5000 becomes the timestamp. A path with no
        // underscore after its last slash makes substring throw. messageId is passed as the
        // content, which type 2 also copies into the image field.
        MessageBase imageMessage = createMessageBaseWithSender(2, messageId, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("_")));
        saveMessage(uid, imageMessage, false); // Save the message without sending
        // Set after the save, so the stored record does not hold imageUrl; only the object handed
        // to sendMessage does.
        imageMessage.setContent(imageUrl);
        sendMessage(uid, imageMessage); // Now send the message
    }

    // Convenience Method to Send Game Message
    public static void sendGameMessage(String uid, String content) {
        // Type 16 is not stored; it goes straight to the game branch of sendMessage, which
        // attaches no user info.
        MessageBase gameMessage = createMessageBase(16, content);
        sendMessage(uid, gameMessage);
    }

    // Convenience Method to Save Text Message Record
    public static ChatRecord saveTextRecord(String uid, String content) {
        MessageBase messageBase = createMessageBase(1, content);
        // Chat type 1 with send set to true: the record is stored, then sent unless the digit rule
        // holds it back.
        return saveMessage(uid, messageBase, true);
    }

    // Convenience Method to Save Message With ID
    public static ChatRecord saveMessageWithId(String id, String content, String msgTime) {
        LogUtils.logError("msgId", content);

        // With empty content, id becomes the text under the current user's id and time; otherwise
        // id is the text and content is the sender id that supplies the timestamp. In both cases
        // msgTime becomes the record uid and the prefix of the duplicate key.
        MessageBase messageBase = TextUtils.isEmpty(content) ? createMessageBase(1, id) : createMessageBaseWithSender(1, id, content);
        return saveMessageIfNew(msgTime, messageBase, 0, false);
    }

    // Convenience Method to Save Tips Record
    public static ChatRecord saveTipsRecord(String id, String content, String msgTime) {
        // The arguments cross over: msgTime is the tip text, id is the sender id that supplies the
        // timestamp, and content becomes the record uid.
        MessageBase messageBase = createMessageBaseWithSender(10, msgTime, id);
        return saveMessageIfNew(content, messageBase, 0, false);
    }

    // Method to Save Robot Message
    public static void saveRobotMessage(String uid, String robotId, String content) {
        // The sender id is robotId_content, so the timestamp is parsed after the last underscore
        // of that string and falls back to now: robotId 7 with content 99 gives 7_99 and time 99.
        MessageBase messageBase = createMessageBaseWithSender(1, uid, robotId + "_" + content);
        // Saved without the duplicate check; the unread, unsent state already set for chat type 0
        // is set again, and the tag becomes the extra (type 1 gets none from buildChatRecord).
        ChatRecord chatRecord = buildChatRecord(robotId, messageBase, 0);
        chatRecord.setSendState(0);
        chatRecord.setReadState(0);
        chatRecord.setExtra("tag_chat_robot");
        ChatRecordDao.getInstance().save(chatRecord);
    }

    // Convenience Method to Save Image Message Record
    public static ChatRecord saveImageRecord(String uid, String imagePath, String messageId) {
        // imagePath is the sender id, so its tail after the last underscore must parse as a long
        // or the current time is used. The stored message is uid, taken through the image field,
        // and messageId becomes the record uid.
        MessageBase messageBase = createMessageBaseWithSender(2, uid, imagePath);
        return saveMessageIfNew(messageId, messageBase, 0, false);
    }

    // Convenience Method to Save Call Status Record
    public static ChatRecord saveCallStatusRecord(String callerId, String recipientId, String uid, int callStatus) {
        // callerId supplies the id and timestamp, uid is the text, and the record is filed under
        // recipientId; a callStatus of 4 makes buildChatRecord mark it read.
        MessageBase callStatusMessage = createMessageBaseWithSender(18, uid, callerId);
        callStatusMessage.setEvent(String.valueOf(callStatus));
        return saveMessageIfNew(recipientId, callStatusMessage, 0, false);
    }

    // Convenience Method to Send Tips Message
    public static void sendTipsMessage(String uid, String content) {
        MessageBase tipsMessage = createMessageBase(10, content);
        sendMessage(uid, tipsMessage);
    }

    // Convenience Method to Save Call Status
    public static void saveCallStatus(String uid, String content, int callStatus, boolean isGroupChat) {
        // The message is only saved, never sent; isGroupChat is not read.
        MessageBase callStatusMessage = createMessageBase(18, content);
        callStatusMessage.setContent(content);
        callStatusMessage.setEvent(String.valueOf(callStatus));
        // The duplicate key uses the current time from createMessageBase, so calls in different
        // milliseconds get distinct keys.
        saveMessageIfNew(uid, callStatusMessage, 0, false);
    }

    // Convenience Method to Save Video Record
    public static ChatRecord saveVideoRecord(VideoMessage videoMessage, String messageId, String uid) {
        MediaEntity mediaEntity = new MediaEntity();
        mediaEntity.setCover(videoMessage.getCoverImage());
        mediaEntity.setUrl(videoMessage.getLink());
        // videoId and lockedDiamonds must be numeric, or parseInt throws a NumberFormatException
        // that is not caught; locked is true only for the exact string 1.
        mediaEntity.setUid(Integer.parseInt(videoMessage.getVideoId()));
        mediaEntity.setLocked(videoMessage.getLocked().equals("1"));
        mediaEntity.setDiamonds(Integer.parseInt(videoMessage.getLockedDiamonds()));

        // For type 14, newMessageBase moves this JSON into extend and replaces the content with
        // [Video]; messageId supplies the id and timestamp.
        MessageBase mediaMessageBase = createMessageBaseWithSender(14, JsonUtils.toJson(mediaEntity), messageId);
        return saveMessageIfNew(uid, mediaMessageBase, 0, false);
    }

    // Convenience Method to Save Media Record
    public static ChatRecord saveMediaRecord(String uid, MediaEntity mediaEntity) {
        // Stored as chat type 1 and sent, so sendMessage rebuilds a VideoMessage from this JSON.
        MessageBase mediaMessage = createMessageBase(14, JsonUtils.toJson(mediaEntity));
        return saveMessage(uid, mediaMessage, true);
    }

    // Saves an outgoing text record without sending it
    public static void saveOutgoingTextRecord(String content, String uid) {
        // Chat type 1, but its defaults are overridden to send state 0; there is no duplicate
        // check and no send.
        ChatRecord chatRecord = buildChatRecord(uid, createMessageBase(1, content), 1);
        chatRecord.setSendState(0);
        chatRecord.setReadState(1);
        ChatRecordDao.getInstance().save(chatRecord);
    }

    // Convenience Method to Send Image with Timestamp
    public static void sendImageWithTime(String uid, String imagePath, String messageId, long timestamp) {
        // messageId lands in extra, which newMessageBase reads only for type 8, so it does not
        // affect this image message.
        MessageBase imageMessage = createMessageBaseForUser(2, imagePath, timestamp, messageId);
        sendMessage(uid, imageMessage);
    }

    // Convenience Method to Send Message of Any Type
    public static void sendMessageOfType(String uid, int messageType, String content, long timestamp) {
        // Accepts any type; a type with no branch in sendMessage, such as 15, is not sent over
        // RongCloud.
        MessageBase messageBase = createMessageBaseAt(messageType, content, timestamp);
        sendMessage(uid, messageBase);
    }

    // Convenience Method to Save Message
    public static ChatRecord saveMessage(String uid, MessageBase messageBase, boolean send) {
        // Always chat type 1, so the duplicate check is skipped.
        return saveMessageIfNew(uid, messageBase, 1, send);
    }

    // Core Method to Save Message If New
    public static synchronized ChatRecord saveMessageIfNew(String uid, MessageBase messageBase, int chatType, boolean send) {
        if (chatType == 0) {
            // The duplicate key is uid_time: uid 42 with time 5000 looks up 42_5000. A match
            // returns null, so callers of chat-type-0 saves can receive null.
            if (ChatRecordDao.getInstance().findByMessageId(uid + "_" + messageBase.getTime()) != null) {
                return null;
            }
        }
        ChatRecord chatRecord = buildChatRecord(uid, messageBase, chatType);
        ChatRecordDao.getInstance().save(chatRecord);
        if (send) {
            // A text is held when the user id is not equal to 10000 and its content, spaces
            // removed, has eight digits in a row: "call 1234 5678" becomes "call12345678", which
            // matches, so the record gets send state 0 and is not sent.
            if (messageBase.getType() == 1 && !PrefsStore.getInstance().getUserId().equals(10000) && Pattern.compile(DIGIT_REGEX).matcher(messageBase.getContent().replace(" ", "")).find()) {
                chatRecord.setSendState(0);
                // The row was already saved with the chat type's initial state, so it is updated
                // rather than saved again.
                ChatRecordDao.getInstance().update(chatRecord);
                return chatRecord;
            } else {
                sendMessage(uid, messageBase);
            }
        }
        return chatRecord;
    }

    // Method to Build Chat Record
    public static ChatRecord buildChatRecord(String uid, MessageBase messageBase, int chatType) {
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(messageBase.getTime());
        LogUtils.logError("getMessageRecord", messageBase.toString());
        chatRecord.setMessageID(messageBase.getMessageID());
        chatRecord.setUid(uid);
        chatRecord.setMessage(messageBase.getContent());
        chatRecord.setChatType(chatType);
        // The initial read and send states come from the chat type; the type 18 branch below may
        // override them.
        if (chatType == 1) {
            chatRecord.setReadState(1);
            chatRecord.setSendState(2);
        } else {
            chatRecord.setReadState(0);
            chatRecord.setSendState(0);
        }

        // Type 1, type 16 and any unlisted type keep the plain content and get no extra.
        switch (messageBase.getType()) {
            case 1:
                break;
            case 2:
                ExtraEntity extra = new ExtraEntity(messageBase.getType(), messageBase.getImage());
                // For images, the stored message is the image field rather than the content.
                chatRecord.setMessage(messageBase.getImage());
                chatRecord.setExtra(JsonUtils.toJson(extra));
                break;
            case 8:
                ExtraEntity giftExtra = new ExtraEntity(messageBase.getType(), messageBase.getImage());
                chatRecord.setExtra(JsonUtils.toJson(giftExtra));
                break;
            case 10:
                ExtraEntity tipsExtra = new ExtraEntity(messageBase.getType());
                chatRecord.setExtra(JsonUtils.toJson(tipsExtra));
                break;
            case 14:
                ExtraEntity mediaExtra = new ExtraEntity(messageBase.getType(), messageBase.getExtend());
                chatRecord.setExtra(JsonUtils.toJson(mediaExtra));
                break;
            case 15:
                ExtraEntity roomExtra = new ExtraEntity(messageBase.getType(), messageBase.getImage());
                roomExtra.setMessage(messageBase.getTitle());
                chatRecord.setExtra(JsonUtils.toJson(roomExtra));
                break;
            case 18:
                chatRecord.setMessage(messageBase.getContent());
                ExtraEntity callStatusExtra = new ExtraEntity(messageBase.getType(), messageBase.getEvent());
                // Event 4 forces read with send state 0, whatever the chat type.
                if ("4".equals(messageBase.getEvent())) {
                    chatRecord.setReadState(1);
                    chatRecord.setSendState(0);
                }
                chatRecord.setExtra(JsonUtils.toJson(callStatusExtra));
                break;
        }

        return chatRecord;
    }

    /**
     * Uses the current time and, through createMessageBaseAt, an id of my_userid_time.
     */
    public static MessageBase createMessageBase(int messageType, String message) {
        return createMessageBaseAt(messageType, message, new Date().getTime());
    }
    // Convenience Method to Create MessageBase
    public static MessageBase createMessageBaseWithSender(int messageType, String message, String uid) {
        // Here message is the content and uid the id that also supplies the timestamp; extra is
        // always empty, so a type-8 message built this way starts with an empty image.
        return parseMessageBaseWithId(messageType, message, uid, "");
    }


    // Method to Parse MessageBase With ID
    private static MessageBase parseMessageBaseWithId(int messageType, String message, String uid, String extra) {
        long timestamp;
        try {
            // Parses what follows the last underscore, or the whole string when there is none:
            // abc_123 gives 123, 456 gives 456, and abc falls back to now. A null uid throws a
            // NullPointerException, which is not caught.
            timestamp = Long.parseLong(uid.substring(uid.lastIndexOf("_") + 1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            timestamp = new Date().getTime();
        }
        return newMessageBase(messageType, uid, message, timestamp, extra);
    }

    // Method to Create New MessageBase
    public static MessageBase newMessageBase(int messageType, String id, String content, long timestamp, String extra) {
        MessageBase messageBase = new MessageBase(id, content, timestamp);
        messageBase.setType(messageType);

        // Types 10, 16, 18 and any others only get the type; extra is read only for type 8.
        switch (messageType) {
            case 1:
                break;
            case 2:
                messageBase.setImage(content);
                break;
            case 8:
                messageBase.setImage(extra);
                messageBase.setEvent("gift");
                messageBase.setRequest("-3");
                break;
            case 15:
                messageBase.setEvent("room");
                messageBase.setExtend(content);
                break;
            case 14:
                messageBase.setEvent("video");
                // The passed content survives in extend, while the visible content becomes the
                // fixed [Video] text.
                messageBase.setContent("[Video]");
                messageBase.setExtend(content);
                break;
        }
        return messageBase;
    }
    public static MessageBase createMessageBaseForUser(int messageType, String content, Long timestamp, String extra) {
        // The id joins the stored my_userid with the timestamp, so 42 and 5000 give 42_5000; a
        // null timestamp throws when it is unboxed on the next line.
        String identifier = PrefsStore.getInstance().getString("my_userid") + "_" + timestamp;
        return newMessageBase(messageType, identifier, content, timestamp.longValue(), extra);
    }

    public static MessageBase createMessageBaseAt(int messageType, String content, long timestamp) {
        return createMessageBaseForUser(messageType, content, timestamp, "");
    }

    public static MessageBase createGiftMessageBase(String content, String extra, long timestamp) {
        return createMessageBaseForUser(8, content, timestamp, extra);
    }

    public static MessageBase createGiftMessageBaseWithId(String content, String extra, long timestamp, int giftId) {
        MessageBase messageBase = createMessageBaseForUser(8, content, timestamp, extra);
        // Stored as text in extend; sendMessage parses it back into the gift id.
        messageBase.setExtend(String.valueOf(giftId));
        return messageBase;
    }

    public static MessageBase createMessageBaseWithImage(String content, String image, String id) {
        MessageBase messageBase = createMessageBaseWithSender(8, content, id);
        // Replaces the empty image that createMessageBaseWithSender set for type 8.
        messageBase.setImage(image);
        return messageBase;
    }


    public static MessageBase createLocalGiftBase(int giftId, long timestamp) {
        // Id -1 with the gift event sends this message through Agora in sendMessage, and the
        // type-8 branch there skips id -1; no type is set here.
        MessageBase messageBase = new MessageBase("-1", String.valueOf(giftId), timestamp);
        messageBase.setEvent("gift");
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // The request is -1 only while RongCloud is connected; otherwise it stays as
            // MessageBase sets it.
            messageBase.setRequest("-1");
        }
        return messageBase;
    }


    // Send Message Method
    public static void sendMessage(String uid, MessageBase messageBase) {
        // The flag is set before serialising, so it is on the object that the JSON is built from.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            messageBase.setIsRongCloud("have");
        }
        String msg = JsonUtils.toJson(new Message(messageBase));
        LogUtils.logError("sendMsg", msg);
        // Only local gifts (event gift with id -1) go through Agora, as the serialised JSON.
        if (messageBase.getEvent() != null && messageBase.getEvent().equals("gift") && messageBase.getMessageID() != null && messageBase.getMessageID().equals("-1")) {
            LogUtils.logError("sendMsg", "声网礼物消息" + messageBase.toString());
            AgoraSignalManager.getInstance().sendMessage(uid, msg, messageBase.getMessageID());
        }
        // Each branch builds the RongCloud message class for its type and sends it privately to
        // uid; unlisted types are not sent here.
        switch (messageBase.getType()) {
            case 1:
                TextMessage textMessage = TextMessage.obtain(messageBase.getContent());
                textMessage.setUserInfo(MessageManager.getCurrentUser());
                textMessage.setExtra(String.valueOf(messageBase.getTime()));
                MessageManager.sendPrivateMessage(uid, textMessage);
                break;
            case 2:
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.setMediaUrl(Uri.parse(messageBase.getImage()));
                imageMessage.setUserInfo(MessageManager.getCurrentUser());
                imageMessage.setExtra(String.valueOf(messageBase.getTime()));
                MessageManager.sendPrivateMessage(uid, imageMessage);
                break;
            case 14:
                // When the extend JSON yields no MediaEntity, nothing is sent.
                MediaEntity mediaEntity = JsonUtils.fromJson(messageBase.getExtend(), MediaEntity.class);
                if (mediaEntity != null) {
                    VideoMessage videoMessage = new VideoMessage();
                    videoMessage.setContent("[Video]");
                    videoMessage.setUserInfo(MessageManager.getCurrentUser());
                    videoMessage.setCoverImage(mediaEntity.getCover());
                    videoMessage.setLink(mediaEntity.getUrl());
                    videoMessage.setVideoId(String.valueOf(mediaEntity.getUid()));
                    videoMessage.setSendTime(String.valueOf(messageBase.getTime()));
                    videoMessage.setLocked(mediaEntity.isLocked() ? "1" : "0");
                    videoMessage.setLockedDiamonds(String.valueOf(mediaEntity.getDiamonds()));
                    MessageManager.sendPrivateMessage(uid, videoMessage);
                }
                break;
            case 10:
                TipsMessage tipsMessage = new TipsMessage();
                tipsMessage.setSendTime(String.valueOf(messageBase.getTime()));
                tipsMessage.setUserInfo(MessageManager.getCurrentUser());
                tipsMessage.setContent(messageBase.getContent());
                // A case-sensitive substring test; see MissedCallChecker.
                if (MissedCallChecker.isMissedCall(tipsMessage.getContent())) {
                    tipsMessage.setSendVideoCallStatus(true);
                }
                MessageManager.sendPrivateMessage(uid, tipsMessage);
                break;
            case 8:
                // Skips id -1, which was already sent through Agora above.
                if (!messageBase.getMessageID().equals("-1")) {
                    GiftMessage giftMessage = new GiftMessage();
                    giftMessage.setContent(messageBase.getContent());
                    giftMessage.setImageUrl(messageBase.getImage());
                    if (messageBase.getExtend() != null) {
                        // extend must be numeric when present, or parseInt throws.
                        giftMessage.setGiftId(Integer.parseInt(messageBase.getExtend()));
                    }
                    giftMessage.setUserInfo(MessageManager.getCurrentUser());
                    giftMessage.setSendTime(String.valueOf(messageBase.getTime()));
                    MessageManager.sendPrivateMessage(uid, giftMessage);
                }
                break;
            case 16:
                GameMessage gameMessage = new GameMessage();
                gameMessage.setSendTime(String.valueOf(messageBase.getTime()));
                gameMessage.setContent(messageBase.getContent());
                MessageManager.sendPrivateMessage(uid, gameMessage);
                break;
            case 18:
                CallStatusMessage callStatusMessage = new CallStatusMessage();
                callStatusMessage.setDuration(messageBase.getContent());
                // event must be a numeric string, such as the call status set by the save methods.
                callStatusMessage.setCallStatus(Integer.parseInt(messageBase.getEvent()));
                callStatusMessage.setSendTime(String.valueOf(messageBase.getTime()));
                callStatusMessage.setUserInfo(MessageManager.getCurrentUser());
                MessageManager.sendPrivateMessage(uid, callStatusMessage);
                break;
        }
    }

    // Checks whether a tips text reports a missed call
    public static class MissedCallChecker {
        /**
         * Null gives false; otherwise either literal must appear with exact case, so "missed call"
         * matches but "Missed call" does not.
         */
        public static boolean isMissedCall(String content) {
            if (content == null) return false;
            return content.contains("miss") || content.contains("فائت");
        }
    }
}
