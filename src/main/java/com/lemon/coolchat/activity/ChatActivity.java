/*
 * Runs a one-to-one chat screen for the peer id passed in the launching intent. It loads stored
 * chat records into the messages list, shows them through ChatMessageAdapter, and lets the user
 * send text, quick replies, photos, videos and gifts. Updates reach the list along two routes: a
 * broadcast receiver for the receive_message and send_message_OUT actions, and the shared handler,
 * whose numbered codes onHandlerMessage dispatches. ApiClient callbacks never touch views
 * directly; they post handler messages instead. initData must run first, because it sets ready,
 * builds the adapter and registers the handler, and several later paths do nothing while ready is
 * false.
 */
package com.lemon.coolchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonSyntaxException;
import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.ChatMessageAdapter;
import com.lemon.coolchat.adapter.QuickReplyAdapter;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.recharge.AccountVipActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.ExtraEntity;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.entity.MessageBase;
import com.lemon.coolchat.entity.Page;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.model.TakePhotosManager;
import com.lemon.coolchat.model.gift.GiftManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.BitmapUtil;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.RefreshDirection;
import com.lemon.coolchat.view.ShapeTextView;
import com.lemon.coolchat.view.SwipyRefreshLayout;
import com.niuniu.web.callback.HttpCallback;
import com.photoview.ImagePagerActivity;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 私聊消息主页面
 */

public class ChatActivity extends MessageChatActivity {

    /**
     * Shows the user's balance. It is written from deposit in onBroadcasterLoaded, from the stored
     * profile in showGifts, and from the string passed to updateDeposit.
     */
    @BindView(R.id.banlanceTv)
    TextView banlanceTv;

    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;

    @BindView(R.id.giftChargeTv)
    TextView giftChargeTv;

    @BindView(R.id.giftWrapLayout)
    LinearLayout giftWrapLayout;

    /**
     * Gift panel. The gift button makes it visible, and a tap on the panel itself hides it again.
     */
    @BindView(R.id.giftbottomLayout)
    RelativeLayout giftbottomLayout;

    @BindView(R.id.toolbox_pagers_face)
    ViewPager toolbox_pagers_face;

    @BindView(R.id.img_backpress_top)
    ImageView topBarBackImg;

    /**
     * Pulling from the top posts handler code 9900001, which prepends up to ten older records.
     */
    @BindView(R.id.swipe_layout)
    SwipyRefreshLayout swipyRefreshLayout;

    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;

    @BindView(R.id.img_package)
    ImageView img_package;

    @BindView(R.id.img_user)
    ImageView img_user;

    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    /**
     * Index into quickReplies of the last tapped quick reply, or -1 if none has been tapped.
     * sendMessage reads it only when the trimmed input is empty.
     */
    private int selectedIndex = -1; // 当前选择的索引

    // 快捷回复内容
    String[] quickReplies;

    /**
     * Header name. It starts from the intent extra, can be replaced by the special-id titles or
     * the stored summary in initData, and is replaced again by refreshBroadcaster.
     */
    private String nickname;

    private ChatMessageAdapter messageAdapter; // 消息列表适配器

    /**
     * Set to true when the cached account or the loaded broadcaster has auth 2, and never set back
     * to false here. When true, the photo and video pickers open without the recharge dialog, and
     * sendMessage skips refreshRobotMessage.
     */
    private boolean isVip;

    /**
     * Created in initData with the pager, dot container, balance and charge views it fills, and
     * released in onDestroy.
     */
    private GiftManager giftManager;

    /**
     * Built with the handler in initData. It supplies the file paths read for request codes 100
     * and 200, and receives the compressed file from UploadImageTask.
     */
    private TakePhotosManager takePhotosManager;

    @BindView(R.id.face_dots_container)
    LinearLayout face_dots_container;

    @BindView(R.id.et_sendmessage)
    EditText etSendmessage; //输入消息

    @BindView(R.id.giftBtn)
    ImageView giftBtn;

    //消息列表
    private List<ChatRecord> messages = new ArrayList<>();

    //消息界面初始化环境是否准备就绪
    public boolean ready = false;
    /**
     * Peer id read from the extra intend_data. The ids 9999, 10000, 10001 and 10002 select special
     * header, button and send rules throughout, and the value is published as
     * CommonUtils.openChatPeerId while the screen is resumed.
     */
    private String targetId = "";
    /**
     * Registered 500 ms after initData and unregistered in onDestroy only if it was created, so an
     * early destroy skips unregistering.
     */
    private MessageReceiver messageReceiver; // 消息接收吗广播
    /**
     * Set just before a video chat is requested. onResume clears it and rebuilds the list from the
     * store once, so records added while the user was away show up.
     */
    private boolean pendingQuickReload = false;

    @BindView(R.id.rv_chat_quick_reply)
    RecyclerView rv_chat_quick_reply;

    @BindView(R.id.tv_quick)
    ShapeTextView tvQuick;

    @BindView(R.id.iv_send)
    ImageView sendBtn;


    @BindView(R.id.video_chat_btn)
    ImageView videoChatBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    /**
     * 初始化页面
     */
    @Override
    protected void initData() {
        setupTransparentStatusBar();
        // Either extra may be absent. The nickname is shown at once and may be replaced further
        // down or when the peer profile arrives.
        targetId = getIntent().getStringExtra("intend_data");
        nickname = getIntent().getStringExtra("nickname");

        txt_nickname.setText(nickname);
        fetchBroadcaster(targetId);
        // Seeds deposit from the in-memory own profile. loadAccountInfo and onBroadcasterLoaded
        // can overwrite it later.
        if (MyApplication.getBroadcaster() != null) {
            deposit = MyApplication.getBroadcaster().getDeposit();
        }
        //消息列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeTarget.setLayoutManager(linearLayoutManager);

        // The listener returns false, so the RecyclerView still handles the touch and scrolls.
        // Only lifting the finger hides the quick replies and the keyboard.
        swipeTarget.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下
                    break;
                case MotionEvent.ACTION_UP: // 松开
                    rv_chat_quick_reply.setVisibility(View.GONE);
                    closeIMEWithoutFocus(etSendmessage);
                    break;
                default:
                    break;
            }
            return false;
        });
        // The existing params object is changed in place, and both horizontal margins of the gift
        // wrapper are zeroed.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) giftWrapLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        giftManager = new GiftManager(this);
        giftManager.setLayoutResource(toolbox_pagers_face, face_dots_container, banlanceTv, giftChargeTv);
        // ready must be true before reloadMessages further down, because reloadMessages does
        // nothing while ready is false.
        ready = true;
        setupMessageAdapter();

        // Receiver registration and the cached account read run 500 ms later on this thread's
        // looper. Broadcasts sent before then do not reach this screen.
        new Handler().postDelayed(() -> {
            registerMessageReceiver();
            loadAccountInfo();
        }, 500L);

        setupFocusListener();

        if (targetId != null) {
            // Id 9999 shows the chat_sys_title string and the msg_vip_native image, and hides the
            // whole input bar, so nothing can be sent from here.
            if (targetId.equals("9999")) {
                nickname = getString(R.string.chat_sys_title);
                txt_nickname.setText(nickname);
                img_user.setImageResource(R.drawable.msg_vip_native);
                bottomLayout.setVisibility(View.GONE);
            } else if (targetId.equals("10000") || targetId.equals("10001") || targetId.equals("10002")) {
                //机器人相关处理
                nickname = getString(R.string.cart_msg_toyou_title);
                txt_nickname.setText(nickname);
                img_user.setImageResource(R.drawable.msg_verify_native);
                videoChatBtn.setEnabled(false);
                giftBtn.setEnabled(false);
            } else {
                // For other ids, a locally saved summary supplies the name and portrait, but only
                // when it has a non-null portrait. refreshBroadcaster writes these summaries.
                SimpleBroadcaster simpleBroadcaster = SimpleBroadcasterDao.getInstance().findByUid(targetId);
                if (simpleBroadcaster != null && simpleBroadcaster.getPortrait() != null) {
                    nickname = simpleBroadcaster.getNickname();
                    txt_nickname.setText(nickname);
                    GlideUtils.loadPlaceholderImage(simpleBroadcaster.getPortrait(), img_user);
                }
            }
        }
        setupGiftListener();

        loadGiftAndChargeTimes();
        takePhotosManager = new TakePhotosManager(this, handler);

        // Lets MessageManager deliver messages to onHandlerMessage. onDestroy removes it again so
        // a finished screen is not called.
        MessageManager.addHandler(handler);
        // The list is empty here, so handler code 9900001 loads the ten latest records and scrolls
        // to the end.
        reloadMessages();

        // With no broadcaster loaded, the second quick reply list is used.
        if (MyApplication.getBroadcaster() != null) {
            // An own profile with auth 2 gets chat_quick_reply_list. Every other case gets
            // chat_quick_reply_list2.
            if (MyApplication.getBroadcaster().getAuth() == 2) {

                quickReplies = getResources().getStringArray(R.array.chat_quick_reply_list);
            } else {
                quickReplies = getResources().getStringArray(R.array.chat_quick_reply_list2);
            }
        } else {
            quickReplies = getResources().getStringArray(R.array.chat_quick_reply_list2);
        }
        // Each reply string becomes one unselected Page, in array order, so an adapter position
        // equals an index into quickReplies.
        List<Page> pages = new ArrayList<>();
        for (int i = 0; i < quickReplies.length; i++) {
            Page page = new Page();
            page.setSelect(false);
            page.setText(quickReplies[i]);
            pages.add(page);
        }
        rv_chat_quick_reply.setVisibility(View.GONE);
        rv_chat_quick_reply.setLayoutManager(new LinearLayoutManager(this));
        QuickReplyAdapter quickReplyAdapter = new QuickReplyAdapter(pages, this);
        rv_chat_quick_reply.setAdapter(quickReplyAdapter);
        // A tap stores the position and sends at once. If the input holds non-blank text, that
        // text is sent instead of the reply.
        quickReplyAdapter.setOnItemClickListener(pos -> {
            quickReplyAdapter.notifyDataSetChanged();
            selectedIndex = pos;
            sendMessage();
            rv_chat_quick_reply.setVisibility(View.GONE);
        });
        // Initial state for an empty input: the quick reply button is visible and the send button
        // hidden. onTextChanged swaps them as the text changes.
        tvQuick.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.GONE);
        tvQuick.setOnClickListener(v -> {
            rv_chat_quick_reply.setVisibility(View.VISIBLE);
            quickReplyAdapter.notifyDataSetChanged();
            closeIMEWithoutFocus(etSendmessage);
        });
        etSendmessage.setOnClickListener(v -> {
            rv_chat_quick_reply.setVisibility(View.GONE);
        });
        etSendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty checks the raw length, so spaces alone already show the send
                // button. sendMessage then trims them away and falls back to the selected quick
                // reply or returns.
                if (TextUtils.isEmpty(s)) {
                    tvQuick.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                } else {
                    tvQuick.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                    rv_chat_quick_reply.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void releaseResources() {
    }

    /**
     * Empties the list and lets handler code 9900001 reload it. With an empty list that code loads
     * the ten latest records and scrolls to the last one.
     */
    private void reloadMessages() {
        if (ready) {
            // 清空
            messages.clear();
            handler.sendEmptyMessage(9900001);
        }
    }

    /**
     * Refreshes the stored own profile. MyApplication.saveBroadcaster runs only when the JSON
     * parses, result is 0 and data is present; a parse failure is logged, and an empty body is
     * ignored.
     */
    private static void fetchSelfInfo() {
        ApiClient.getInstance().getSelfInfo(new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                if (!TextUtils.isEmpty(body)) {
                    BroadcasterInfoResult broadcasterInfoResult = JsonUtils.fromJson(body, BroadcasterInfoResult.class);
                    if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0 && broadcasterInfoResult.getData() != null) {
                        MyApplication.saveBroadcaster(broadcasterInfoResult.getData());
                    } else {
                        LogUtils.logError("ChatActivity", "getSelfInfo 用户信息解析失败");
                    }
                }
            }

        });
    }

    /**
     * 设置消息列表adapter
     */
    private void setupMessageAdapter() {
        // The adapter is given the same list object, so every change to messages needs only a
        // notify call to show.
        messageAdapter = new ChatMessageAdapter(this, messages);
        swipeTarget.setAdapter(messageAdapter);

        messageAdapter.setChatItemListener(new ChatMessageAdapter.ChatItemListener() {

            @Override
            public void onImageClick(int position) {
                showImageViewer(position);
            }

            @Override
            public void onResendClick(int position) {
                // 重发逻辑
                messages.get(position).setSendState(2);
                // Takes the digits after the last underscore of the message id, for example
                // "abc_42" gives 42, and passes them as the last argument to both resend calls.
                // Long.parseLong throws if that part is not a number.
                long id = Long.parseLong(messages.get(position).getMessageID().substring(messages.get(position).getMessageID().lastIndexOf("_") + 1));
                // The kind is the extra's message type (none for text): an image is resent through
                // the picture path with the tip text, a video with its media, the rest as they are.
                ExtraEntity kind = JsonUtils.fromJson(messages.get(position).getExtra(), ExtraEntity.class);
                if (kind != null && kind.getMessageType() == 2) {
                    // 图片
                    MessageController.sendImageWithTime(targetId, messages.get(position).getMessage(), getString(R.string.chat_pic_tips), id);
                } else {
                    // Type 14 resends the extra's inner extra instead of the message text. A
                    // record whose extra does not parse is resent as type 1 with its text.
                    MessageController.sendMessageOfType(targetId, kind == null ? 1 : kind.getMessageType(), kind != null && kind.getMessageType() == 14 ? kind.getExtra() : messages.get(position).getMessage(), id);
                }
            }

            @Override
            public void onVideoClick(int position) {
                LogUtils.logDebug("ChatActivity", "videoClick" + messages.get(position).getExtra());
                // Two JSON layers: the record's extra gives an ExtraEntity, whose own extra gives
                // the MediaEntity. If either fails to parse, the tap is ignored.
                ExtraEntity extraEntity = JsonUtils.fromJson(messages.get(position).getExtra(), ExtraEntity.class);
                if (extraEntity == null) {
                    return;
                }

                MediaEntity mediaEntity = JsonUtils.fromJson(extraEntity.getExtra(), MediaEntity.class);
                if (mediaEntity == null) {
                    return;
                }

                // Records with chatType 1 and unlocked media play at once. Any other locked video
                // goes to unlockVideo, which reports through handler codes 80001, 80002 or 104.
                if (messages.get(position).getChatType() == 1 || !mediaEntity.isLocked()) {
                    playVideo(mediaEntity.getUrl(), mediaEntity.getCover());
                } else {
                    unlockVideo(mediaEntity);
                }
            }

            @Override
            public void onVideoChatClick(int position) {
                closeIMEWithoutFocus(etSendmessage);
                pendingQuickReload = true; // 请求在 onResume 中刷新
                requestVideoChat();
            }
        });
    }

    /**
     * 注册消息接收机制
     */
    private void registerMessageReceiver() {
        // receive_message triggers an unread reload for this peer. send_message_OUT updates a send
        // state and is filtered by uid inside the receiver.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_message");
        filter.addAction("send_message_OUT");
        registerReceiver(messageReceiver, filter);
    }

    private void setupFocusListener() {
        // Gaining focus scrolls to the newest record so the keyboard does not hide it, and closes
        // the quick reply list.
        etSendmessage.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (messages.size() > 0) {
                    swipeTarget.scrollToPosition(messages.size() - 1);
                }
                rv_chat_quick_reply.setVisibility(View.GONE);
            }
        });
    }

    private void setupGiftListener() {
        // Each gift tapped in the GiftManager grid is passed to sendGift.
        giftManager.setiGridViewClickListener(gift -> {
            sendGift(gift);
        });
    }

    /**
     * 更新机器人回复消息
     */
    private void refreshRobotMessage() {
        // The early return keeps the index below from becoming -1. Only the newest record is
        // examined, and only when its extra is exactly tag_chat_robot.
        if (messages.size() == 0) {
            return;
        }
        ChatRecord cr = messages.get(messages.size() - 1);
        String extra = cr.getExtra();
        if (extra != null && extra.equals("tag_chat_robot")) {
            cr.setMessage(cr.getMessage());
        }
    }

    /**
     * 加载新消息
     */
    private void loadNewMessages() {
        // Each unread record for this peer is marked read (state 1) and written back before it is
        // appended, so the next call does not return it again.
        List<ChatRecord> unreadMessage = ChatRecordDao.getInstance().findUnreadByUid(targetId);
        if (unreadMessage != null && unreadMessage.size() > 0) {
            for (ChatRecord msg : unreadMessage) {
                msg.setReadState(1);
                ChatRecordDao.getInstance().update(msg);
                messages.add(msg);
            }
            messageAdapter.notifyDataSetChanged();
        }

        // 展示在末尾处
        try {
            // The scroll runs even when nothing new was found, keeping the newest record in view
            // after every call.
            if (messages.size() != 0) {
                swipeTarget.scrollToPosition(messages.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        String text;
        // Trimmed input text wins. The selected quick reply is used only when the trimmed input is
        // empty, and with neither the method returns silently.
        if (!TextUtils.isEmpty(etSendmessage.getText().toString().trim())) {
            text = etSendmessage.getText().toString().trim();
        } else if (selectedIndex != -1) {
            text = quickReplies[selectedIndex];
        } else {
            return;
        }
        // Reached only when the chosen quick reply string is itself empty.
        if (TextUtils.isEmpty(text)) {
            showMessage(getResources().getString(R.string.chat_enter_message));
            return;
        }

        //信令或融云在线
        if (!(AgoraSignalManager.getInstance().isOnline() || RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            showMessage(getResources().getString(R.string.server_connection_failure));
            AgoraSignalManager.getInstance().loginWithStoredCredentials();
            return;
        }

        if (!isVip) {
            refreshRobotMessage();
        }

        // A limit result of 0 sends, and 29 shows the recharge dialog. The ids 10000 to 10002
        // always send. Any other result only clears the input below.
        int ret = getSendMessageLimit();
        if (ret == 0 || targetId.equals("10000") || targetId.equals("10001") || targetId.equals("10002")) {
            if (!(targetId.equals("10000") || targetId.equals("10001") || targetId.equals("10002"))) {
                // The per-user counter key is send_msg_count plus the user id. The larger of the
                // stored count and countUnextended is incremented and saved; for example, stored 3
                // and database 5 give 6.
                int cnt = PrefsStore.getInstance().getIntOrZero("send_msg_count" + PrefsStore.getInstance().getUserId());
                int dbCnt = ChatRecordDao.getInstance().countUnextended();
                if (cnt < dbCnt) {
                    cnt = dbCnt;
                }

                cnt++;
                PrefsStore.getInstance().putInt("send_msg_count" + PrefsStore.getInstance().getUserId(), cnt);
            }
            // 本地显示消息
            showChatRecord(MessageController.saveTextRecord(targetId, text));
            clearInput();
        } else if (ret == 29) {
            showRechargeDialog(getString(R.string.no_deposit_title_msg));
        }
        // Runs for every path that reaches the limit check, including the recharge case, so the
        // input is emptied even when nothing was sent.
        etSendmessage.setText("");
    }

    /**
     * 选择拍照或相册
     */
    private void showMediaPickerDialog() {
        // The dialog cannot be dismissed with Back but can be by tapping outside it. Each item
        // passes null to its TakePhotosManager call.
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addSheetItem("" + getResources().getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue, which -> takePhotosManager.takePhotoEvent(null));
        dialog.addSheetItem("" + getResources().getText(R.string.photo_album), ActionSheetDialog.SheetItemColor.Blue, which -> takePhotosManager.openGalleryEvent(null));
        dialog.show();
    }

    /**
     * 读取缓存的账户信息：余额与VIP状态
     */
    private void loadAccountInfo() {
        // Reads the account JSON cached under the key account. Malformed JSON is caught and leaves
        // deposit and isVip unchanged, and a non-VIP account never clears isVip.
        try {
            String account = CacheUtil.getString("account");
            if (!TextUtils.isEmpty(account)) {
                Broadcaster cachedBroadcaster = JsonUtils.fromJson(account, Broadcaster.class);
                if (cachedBroadcaster != null) {
                    deposit = cachedBroadcaster.getDeposit();
                    if (cachedBroadcaster.getAuth() == 2) {
                        isVip = true;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.iv_pic, R.id.iv_send, R.id.et_sendmessage, R.id.video_chat_btn,
            R.id.iv_video_capture, R.id.iv_web_logo, R.id.giftBtn, R.id.btn_charge, R.id.giftbottomLayout, R.id.img_user, R.id.txt_nickname})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.iv_send:
                sendMessage();
                break;
            case R.id.img_user:
            case R.id.txt_nickname:
                // Opens the profile for every id except 9999 and 10000, so 10001 and 10002 still
                // open it.
                if (!targetId.equals("9999") && !targetId.equals("10000")) {
                    Intent intent = new Intent(this, MemberInfoActivity.class);
                    intent.putExtra("intend_data", targetId);
                    startActivity(intent);
                }
                break;
            case R.id.video_chat_btn:
                rv_chat_quick_reply.setVisibility(View.GONE);
                closeIMEWithoutFocus(etSendmessage);
                pendingQuickReload = true;
                requestVideoChat();
                break;
            case R.id.iv_pic:
                closeIMEWithoutFocus(etSendmessage);
                // The picker opens if the own profile has isValid 1, the user is VIP, the peer is
                // 10000 or the own user id is 10000; otherwise the recharge dialog appears.
                if ((MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getIsValid() == 1) || isVip || targetId.equals("10000") || "10000".equals(PrefsStore.getInstance().getUserId())) {
                    showMediaPickerDialog();
                } else {
                    showRechargeDialog(getString(R.string.no_deposit_title_msg));
                }
                break;
            case R.id.iv_video_capture:
                // The tip message is sent before the permission check, so it is also sent when the
                // recharge dialog appears instead. Unlike the photo case, a peer id of 10000 does
                // not grant access here.
                MessageController.sendTipsMessage(targetId, getString(R.string.msg_take_video_tips));
                closeIMEWithoutFocus(etSendmessage);
                if ((MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getIsValid() == 1) || isVip || "10000".equals(PrefsStore.getInstance().getUserId())) {
                    Intent intent = new Intent(this, SelectVideoActivity.class);
                    startActivityForResult(intent, 901);
                } else {
                    showRechargeDialog(getString(R.string.no_deposit_title_msg));
                }
                break;
            case R.id.iv_web_logo:
                showActionMenu();
                break;
            case R.id.giftBtn:
                closeIMEWithoutFocus(etSendmessage);
                giftbottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_charge:
                closeIMEWithoutFocus(etSendmessage);
                openAccountPage(targetId);
                break;
            case R.id.giftbottomLayout:
                giftbottomLayout.setVisibility(View.GONE);//点击空白，关闭礼物框
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.img_backpress_top)
    public void backPressEvent() {
        finish();
    }

    public void clearInput() {
        if (etSendmessage != null && !isFinishing()) {
            etSendmessage.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_CANCELED is 0, so a cancelled camera, album or video pick returns here
        // without reading data.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case 100:
                // 拍照，上传压缩图片
                uploadImage(takePhotosManager.getImagePath() + "/" + takePhotosManager.getLocalImageName());
                break;
            case 200:
                // 相册选取
                LogUtils.logDebug("ChatActivity", "相册中获得上传图片地址" + takePhotosManager.getFilePath(data.getData()));
                // The album result is a content URI in data, which getFilePath turns into a file
                // path before compression.
                uploadImage(takePhotosManager.getFilePath(data.getData()));
                break;
            case 901:

                // Request code 901 comes from the video picker started in btnClickListener. Its
                // result Bundle holds the chosen MediaEntity under video.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    MediaEntity mediaEntity = (MediaEntity) bundle.get("video");
                    if (mediaEntity != null) {
                        sendVideoMessage(mediaEntity);
                    }
                }
                break;
        }
    }

    /**
     * 压缩上传聊天图片，文件路径。
     *
     * @param imagePath
     */
    private void uploadImage(String imagePath) {
        // The record is shown first with the local path, then the file is compressed in the
        // background. The message id is built into the compressed file name, so handler codes 400
        // and 40001 can find the record again.
        LogUtils.logDebug("ChatActivity", "上传图片 压缩 upPic:" + imagePath);
        // 创建待发送的消息,发送
        MessageBase messageBase = MessageController.createMessageBase(2, imagePath);// 聊天消息
        ChatRecord chatRecord = MessageController.buildChatRecord(targetId, messageBase, 1);
        showChatRecord(chatRecord);
        // The bitmap is decoded on this thread before the task starts; only compression and saving
        // run in the background.
        new UploadImageTask(BitmapUtil.decodeFile(imagePath), messageBase.getMessageID()).execute("");
    }

    //显示礼物处理
    @Override
    public void showGifts(List<Gifts> gifts) {
        // Ignored before initData finishes and after onDestroy, when GiftManager is missing or
        // released.
        if (!ready) return;
        giftManager.setGiftsData(gifts);
        if (MyApplication.getBroadcaster() != null) {
            banlanceTv.setText(String.valueOf(MyApplication.getBroadcaster().getDeposit()));
        }
    }

    //更新余额
    @Override
    public void updateDeposit(String banlance) {
        //获取到的余额
        banlanceTv.setText(banlance);
        // Each call also shows the gift-sent message along with the new balance.
        showMessage(getResources().getString(R.string.present_send_diamond_suc));

    }

    /**
     * 绑定监听
     */
    @Override
    protected void initListeners() {
        // Only the top direction loads older history; any other direction leaves the list as it
        // is.
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            if (direction == RefreshDirection.TOP) {
                handler.sendEmptyMessage(9900001);
            }
        });
        giftChargeTv.setOnClickListener(view -> {
            openAccountPage(targetId);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing openChatPeerId in onPause and onDestroy, and setting it in onResume, means it
        // holds targetId only while this chat is in the foreground.
        CommonUtils.openChatPeerId = "";
        // messageReceiver stays null if the activity is destroyed within the 500 ms delay, and
        // unregistering a receiver never registered would throw.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        MessageManager.removeHandler(handler);
        giftManager.release();
        // Clearing ready makes late handler messages and receiver broadcasts skip the list and
        // adapter.
        ready = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.openChatPeerId = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so other code can tell which chat is in the foreground.
        CommonUtils.openChatPeerId = targetId;
        rv_chat_quick_reply.setVisibility(View.GONE);
        if (pendingQuickReload) {
            pendingQuickReload = false;
            reloadMessages();
        }
    }

    /**
     * 展现图片
     *
     * @param position
     */
    private void showImageViewer(int position) {
        // Collects the text of every type-2 record in list order, and sends its index among them
        // as image_index. For example, images at list positions 1, 4 and 7 with position 4 tapped
        // give index 1. When several records share the same text, the last one wins.
        List<String> urls = new ArrayList<>();
        int targetPosition = 0;
        int tmpPosition = 0;
        for (ChatRecord record : messages) {
            if (record.getExtra() != null) {
                ExtraEntity extraEntity = JsonUtils.fromJson(record.getExtra(), ExtraEntity.class);
                if (extraEntity != null) {
                    if (extraEntity.getMessageType() == 2) {
                        urls.add(record.getMessage());
                        if (record.getMessage().equals(messages.get(position).getMessage())) {
                            targetPosition = tmpPosition;
                        }
                        tmpPosition++;
                    }
                }

            }
        }
        // tmpPosition ends equal to urls.size(), so the array is filled exactly.
        String[] imgUrls = new String[tmpPosition];
        urls.toArray(imgUrls);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // 图片url
        intent.putExtra("image_urls", imgUrls);
        // 当前显示第几张
        intent.putExtra("image_index", targetPosition);
        startActivity(intent);
    }

    /**
     * 压缩图片上传
     */
    class UploadImageTask extends AsyncTask<String, Integer, Boolean> {
        private Bitmap bitmap;
        /**
         * The message id followed by _crop.jpeg in the chat folder. Codes 400 and 40001 read the
         * id back from this name.
         */
        private String outputPath; // 压缩后图片路径

        private UploadImageTask(Bitmap bitmap, String msgId) {
            super();
            this.bitmap = bitmap;
            // The name "<msgId>_crop.jpeg" is parsed back in onHandlerMessage cases 400 and 40001,
            // so its format must stay the same.
            outputPath = CommonUtils.chatDir + "/" + msgId + "_crop.jpeg";
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return BitmapUtil.compressAndSave(bitmap, outputPath, 200);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on both success and failure, closing any loading dialog shown before the
            // upload.
            DialogUtils.dismissLoading();
            if (Boolean.TRUE.equals(result)) {
                LogUtils.logDebug("ChatActivity", "上传图片 压缩图片：" + outputPath);
                takePhotosManager.UploadImageAvatar(outputPath);
            } else {
                LogUtils.logDebug("ChatActivity", "图片保存失败");
                showMessage("File read failed");
            }
        }
    }

    // 消息接收广播
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // receive_message reloads unread records for this peer whatever the intent carries.
            // send_message_OUT must name this peer in uid.
            String action = intent.getAction();
            LogUtils.logDebug("ChatActivity", " 收到消息的广播 RecvMessageRecever——action" + action);
            if (action.equals("receive_message")) {
                loadNewMessages();
            } else if (action.equals("send_message_OUT")) {
                if (!intent.getStringExtra("uid").equals(targetId)) {
                    return;
                }

                if (ready) {
                    // Searches from the newest record for the matching msgid, sets its state
                    // (default 1) and stops at the first match. The adapter refresh and scroll
                    // follow even when no record matched.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (intent.getStringExtra("msgid") != null && messages.get(i).getMessageID() != null) {
                            if (messages.get(i).getMessageID().equals(intent.getStringExtra("msgid"))) {
                                messages.get(i).setSendState(intent.getIntExtra("state", 1));
                                break;
                            }
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    // 展示消息在末尾节点
                    if (messages.size() != 0) {
                        swipeTarget.scrollToPosition(messages.size() - 1);
                    }
                }
            }

        }
    }

    /**
     * 刷新对方资料显示
     *
     * @param broadcaster
     */
    public void refreshBroadcaster(Broadcaster broadcaster) {
        // Does nothing for a null profile or before initData and after onDestroy. The auth checks
        // read the broadcaster field, while name, badge and portrait come from the parameter; code
        // 30302 passes that same field.
        if (broadcaster != null && ready) {
            // 双方身份相同时隐藏视频聊天按钮
            if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getAuth() == 2 && this.broadcaster.getAuth() == 2) {
                videoChatBtn.setVisibility(View.INVISIBLE);
            } else if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getAuth() != 2 && this.broadcaster.getAuth() != 2) {
                videoChatBtn.setVisibility(View.INVISIBLE);
            }
            nickname = broadcaster.getNickname();
            txt_nickname.setText(nickname);
            // The badge shows only for isValid 1 with level 1 or 2; any other level hides it.
            if (broadcaster.getIsValid() == 1) {
                img_package.setVisibility(View.VISIBLE);
                if (broadcaster.getLevel() == 1) {
                    img_package.setImageResource(R.drawable.img_package_level1);
                } else if (broadcaster.getLevel() == 2) {
                    img_package.setImageResource(R.drawable.img_package_level2);
                } else {
                    img_package.setVisibility(View.GONE);
                }
            } else {
                img_package.setVisibility(View.GONE);
            }
            // Skips image loading after destroy and for an empty uid or uid 10000, whose header
            // image is left as it was.
            if (!isDestroyed() && !TextUtils.isEmpty(broadcaster.getUid()) && !broadcaster.getUid().equals("10000")) {
                GlideUtils.loadPlaceholderImage(broadcaster.getPortrait(), img_user);
            }
            // Stores a summary built from the broadcaster field, which initData reads through
            // findByUid the next time this chat opens.
            SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster(this.broadcaster);
            SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
        }
    }

    /**
     * Each time the dialog is shown, the own profile is also refreshed in the background.
     * Confirming opens AccountVipActivity with 0, and cancelling does nothing.
     */
    protected void showRechargeDialog(final String msg) {
        if (!isDestroyed()) {
            fetchSelfInfo();
            DialogUtils.showConfirmDialog(this,
                    null,
                    msg,
                    (dialog, which) -> {
                        startActivityWithExtra(AccountVipActivity.class, "0");
                    },
                    (dialog, which) -> {
                    });
        }
    }

    // 购买视频
    private void buyVideo(MediaEntity newMediaEntity) {
        // A balance below 5 opens AccountActivity for this peer instead of buying. Without an own
        // profile, the purchase request is sent directly.
        if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getDeposit() < 5) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("broadcaster", targetId);
            startActivity(intent);
        } else {
            ApiClient.getInstance().buyMedia("video", String.valueOf(targetId), String.valueOf(newMediaEntity.getUid()), newMediaEntity.getDiamonds(), new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> headers) {
                    handler.obtainMessage(104, getString(R.string.operation_error)).sendToTarget();
                }

                @Override
                public void onSuccess(String body) {
                    // A result of 0 posts code 80003, which plays the video. Any other outcome
                    // posts code 104 with the server message or a generic error.
                    BaseResult baseResult = JsonUtils.fromJson(body, BaseResult.class);
                    if (baseResult != null && baseResult.getResult() == 0) {
                        handler.obtainMessage(80003, newMediaEntity).sendToTarget();
                    } else {
                        if (baseResult != null) {
                            handler.obtainMessage(104, baseResult.getMessage()).sendToTarget();
                        } else {
                            handler.obtainMessage(104, getString(R.string.operation_error)).sendToTarget();
                        }
                    }
                }

            });
        }
    }

    /**
     * 信息获取完毕回调
     * 1.余额加载
     * 2.VIP处理
     *
     * @param broadcaster
     */
    @Override
    public void onBroadcasterLoaded(Broadcaster broadcaster) {
        // Only ever raises isVip. The balance field and its label are updated together.
        if (broadcaster.getAuth() == 2) {
            isVip = true;
        }
        deposit = broadcaster.getDeposit();
        banlanceTv.setText(String.valueOf(deposit));
    }

    private void sendVideoMessage(MediaEntity mediaEntity) {
        // 创建待发送的消息,发送
        showChatRecord(MessageController.saveMediaRecord(targetId, mediaEntity));
    }

    private void unlockVideo(MediaEntity mediaEntity) {
        LogUtils.logDebug("ChatActivity", "视频解锁 mid:" + mediaEntity.getUrl() + "|uid:" + targetId);
        // A result of 0 posts 80001, which plays the video. Any other result or unparseable body
        // posts 80002, which offers a purchase, and a network failure posts 104.
        ApiClient.getInstance().unlockVideo(String.valueOf(mediaEntity.getUid()), targetId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                LogUtils.logDebug("ChatActivity", "视频解锁 onFailure");
                handler.obtainMessage(104, getString(R.string.operation_error)).sendToTarget();
            }

            @Override
            public void onSuccess(String body) {
                LogUtils.logDebug("ChatActivity", "视频解锁成功 " + body);
                BaseResult baseResult = JsonUtils.fromJson(body, BaseResult.class);
                if (baseResult != null && baseResult.getResult() == 0) {
                    handler.obtainMessage(80001, mediaEntity).sendToTarget();
                } else {
                    handler.obtainMessage(80002, mediaEntity).sendToTarget();
                }
            }

        });
    }

    private void playVideo(String url, String cover) {
        // Passes the video URL as intend_data and the cover as thumbnail.
        Intent intent = new Intent(this, VideoViewPlayActivity.class);
        intent.putExtra("intend_data", url);
        intent.putExtra("thumbnail", cover);
        startActivity(intent);
    }

    @Override
    public void showChatRecord(ChatRecord cr) {
        // The record always goes at the end and the list scrolls to it, whatever its id.
        messages.add(cr);
        messageAdapter.notifyItemChanged(messages.size());
        // 展示消息在末尾节点
        if (messages.size() != 0) {
            swipeTarget.scrollToPosition(messages.size() - 1);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // 收到新消息
            case 5: {
                io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                // The peer id is matched both with and without MessageManager's country prefix
                // before unread records are reloaded.
                if (message.getTargetId().equals(MessageManager.getCountryPrefix() + targetId) || message.getTargetId().equals(targetId)) {
                    loadNewMessages();
                }
                break;
            }

            // 下拉刷新
            case 9900001: {
                List<ChatRecord> beforChatRecords = new ArrayList<>();
                boolean init_load = false;
                // 如果列表为空，则加载最新记录
                if (messages.size() == 0) {
                    List<ChatRecord> records = ChatRecordDao.getInstance().findLatestByUid(targetId, 10L);
                    if (records != null && records.size() > 0) {
                        beforChatRecords.addAll(records);
                    }
                    init_load = true;
                } else {
                    LogUtils.logDebug("ChatActivity", "id" + messages.get(0).getId());
                    List<ChatRecord> records = ChatRecordDao.getInstance().findLatestByUidBefore(targetId, 10L, messages.get(0).getId());
                    beforChatRecords.addAll(records);
                }
                // Checked only after the database read, so a late message after onDestroy still
                // queries but changes nothing.
                if (!ready) {
                    return;
                }
                if (beforChatRecords.size() > 0) {
                    // Sorted by ascending id so the batch reads oldest first before it is placed
                    // above the current records.
                    Collections.sort(beforChatRecords, (a, b) -> {
                        if (a.getId() > b.getId()) {
                            return 1;
                        }
                        return -1;
                    });
                    // Inserted at index 0, keeping the current records below the batch.
                    messages.addAll(0, beforChatRecords);
                    messageAdapter.setData(messages);
                    messageAdapter.notifyDataSetChanged();
                }
                if (swipyRefreshLayout != null && !isFinishing()) {
                    swipyRefreshLayout.setRefreshing(false);
                }

                // A first load jumps to the newest record. After a prepend, index 10 is the record
                // that was on top before, when a full page of ten was added; for example, 15 shown
                // plus 10 gives 25 and position 10.
                if (messages.size() > 0 && init_load) {
                    // 展示在末尾处
                    swipeTarget.scrollToPosition(messages.size() - 1);
                } else if (messages.size() > 10) {
                    // 显示出之前的消息展示在列表第一(视觉上滚动于顶部消息)
                    swipeTarget.scrollToPosition(10);
                }
                break;
            }

            // 图片上传成功
            case 400: {
                Bundle bundle = msg.getData();
                String localPath = bundle.getString("picpath");
                LogUtils.logDebug("ChatActivity", "上传图片成功 localPath：" + localPath);
                // The path must contain a slash and an underscore, as the crop file name does, or
                // the image message is not sent.
                if (localPath == null || !localPath.contains("/") || !localPath.contains("_")) {
                    return;
                }
                String imageUrl = bundle.getString("aliyunpath");
                LogUtils.logDebug("ChatActivity", "上传图片成功 imageUrl：" + imageUrl);

                MessageController.sendImageMessage(targetId, localPath, imageUrl, getString(R.string.chat_pic_tips));
                break;
            }
            // 上传图片失败
            case 40001: {
                showMessage("Upload failed");
                Bundle bundle = msg.getData();
                // The default /0_ keeps the substring valid. For example, a path ending
                // /abc_crop.jpeg yields abc, the id of the record to remove.
                String localPath = bundle.getString("picpath", "/0_");
                LogUtils.logDebug("ChatActivity", "图片上传失败localPath" + localPath);
                String localPicId = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.lastIndexOf("_"));
                // Removes the newest record with that id, then refreshes only while ready.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getMessageID().equals(localPicId)) {
                        messages.remove(i);
                        break;
                    }
                }
                if (ready) {
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 30302:
                // Redraws the header from the broadcaster field.
                refreshBroadcaster(broadcaster);
                break;
            case 30303: {
                onAccountInfoLoaded((String) msg.obj);
                break;
            }
            case 30304:
                handleGiftResult(msg);
                break;
            case 30305:
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.gift_charge_fail));
                break;
            case 30306:
                showBroadcasterLoadError();
                break;
            case 104:
                showToast((String) msg.obj);
                break;
            case 1002:
                // The dialog's only button logs out and closes this screen.
                DialogUtils.showAlertDialog(this, false, "", getString(R.string.need_relogin_msg)
                        , (dialogInterface, i) -> {
                            logout(this);
                            finish();
                        });
                break;
            // 购买视频成功
            case 80003: {
                // Plays the bought video at once and sends the video tip message to the peer.
                DialogUtils.dismissLoading();
                MediaEntity mediaEntity = (MediaEntity) msg.obj;
                playVideo(mediaEntity.getUrl(), mediaEntity.getCover());
                MessageController.sendTipsMessage(targetId, getString(R.string.msg_take_video_tips));
                break;
            }
            // 解锁失败，提示购买
            case 80002: {
                MediaEntity mediaEntity = (MediaEntity) msg.obj;
                // Confirming calls buyVideo, which checks the balance before buying; cancelling
                // does nothing.
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.diamond_dia_tips),
                        getString(R.string.buy_video_msg),
                        (dialog, which) -> {
                            buyVideo(mediaEntity);
                        },
                        (dialog, which) -> {
                        });
                break;
            }
            // 解锁成功
            case 80001: {
                MediaEntity mediaEntity = (MediaEntity) msg.obj;
                playVideo(mediaEntity.getUrl(), mediaEntity.getCover());
                break;
            }
            default:
                break;
        }
    }

}
