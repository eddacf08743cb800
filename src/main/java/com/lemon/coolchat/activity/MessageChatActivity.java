/*
 * Base screen for a one-to-one chat with a remote user, holding the logic its subclasses share:
 * loading that user's profile, starting a paid video call, capping free messages and sending
 * gifts. Network callbacks post numbered messages to handler instead of working on the UI
 * directly; onAccountInfoLoaded and handleGiftResult take the matching payloads, a raw response
 * string plus, for gifts, a Bundle. A call starts with requestVideoChat, then goes through
 * loadDeposit and, once the balance is known, startCallOrCharge. The steps share remoteUserId (set
 * by fetchBroadcaster), the loaded broadcaster and the cached deposit, and subclasses do the
 * display through the abstract callbacks.
 */
package com.lemon.coolchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.entity.MessageBase;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.SendGiftResult;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class MessageChatActivity extends BaseActivity {

    /**
     * 账户余额
     */
    protected int deposit = -1;

    /**
     * Kept as a field because the item listener built in showPromptDialog dismisses it; it is
     * assigned after that listener is created but before the dialog can be clicked.
     */
    private AlertDialog optionsDialog;

    protected String remoteUserId;
    protected Broadcaster broadcaster;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public abstract void onBroadcasterLoaded(Broadcaster broadcaster);

    /**
     * 加载账户余额
     */
    private void loadDeposit() {
        // deposit stays -1 until a balance has been loaded, so only the first call fetches the
        // account. Later calls reuse the cached value and go straight to startCallOrCharge. The
        // fetch posts 30303 with the raw response on success and 30305 on failure;
        // onAccountInfoLoaded dismisses the loading dialog shown here.
        if (deposit == -1) {
            DialogUtils.showDefaultLoading(this);
            ApiClient.getInstance().getSelfInfo(new HttpCallback() {

                @Override
                public void onFailure(final Map<String, ?> headers) {
                    handler.obtainMessage(30305).sendToTarget();
                }

                @Override
                public void onSuccess(final String response) {
                    handler.obtainMessage(30303, response).sendToTarget();
                }

            });
        } else {
            startCallOrCharge();
        }
    }

    private void startCallOrCharge() {
        // The price stays 0 unless the remote user has auth value 2, so any other user can be
        // called once the balance check passes. Example: auth 2 with charge value 50 and deposit
        // 30 shows the recharge prompt; auth 1 with deposit 0 opens the call.
        int drawing_price = 0;//收费价格

        //计算收费价格
        if (broadcaster != null && broadcaster.getAuth() == 2) {
            drawing_price = broadcaster.getChargeValues();
            // For a user with auth 2, a charge value of zero or less blocks the call outright,
            // before any balance check.
            if (drawing_price <= 0) {
                showMessage(getString(R.string.cannot_drawing));
                return;
            }
        }


        //余额不足提示
        if (deposit < drawing_price) {
            // 提示余额不足
            DialogUtils.showResourceConfirmDialog(this, R.string.no_deposit,
                    R.string.charge_dialog_message, (dialog, which) -> {
                        // The positive button opens the account page with extra "0"; the negative
                        // button does nothing.
                        startActivityWithExtra(AccountActivity.class, "0");
                    }, (dialog, which) -> {
                    });
        } else {
            // 视频聊天
            Intent intent = new Intent(this, CallingChatActivity.class);
            // The call screen receives the remote user id and the whole broadcaster object, which
            // is null here if the profile has not loaded.
            intent.putExtra("remote_user", remoteUserId);
            intent.putExtra("Object_data", broadcaster);
            intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
            intent.putExtra("xdL_encr_key_", "");
            startActivity(intent);
        }
    }

    /**
     * 获取好友信息发送请求
     *
     * @param userId
     */
    public void fetchBroadcaster(String userId) {
        // remoteUserId is set before the request, so the other methods have it even if the fetch
        // fails. A failure posts 104 with an error text; a success is parsed directly in the
        // callback without going through handler.
        this.remoteUserId = userId;
        ApiClient.getInstance().getBroadcasterInfo(userId, new HttpCallback() {

            @Override
            public void onFailure(final Map<String, ?> headers) {
                handler.obtainMessage(104, getString(R.string.broadcaster_load_error)).sendToTarget();

            }

            @Override
            public void onSuccess(final String response) {
                parseBroadcasterInfo(response);
            }

        });
    }

    /**
     * 解析好友资料数据
     *
     * @param response
     */
    protected void parseBroadcasterInfo(String response) {

        BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
        // Only result code 0 replaces broadcaster; the profile is then also saved to the local
        // store and 30302 is posted.
        if (result != null && result.getResult() == 0) {
            broadcaster = result.getData();
            //头像存本地数据库
            SimpleBroadcaster simpleBroadcater = new SimpleBroadcaster(broadcaster);
            SimpleBroadcasterDao.getInstance().save(simpleBroadcater);
            handler.obtainMessage(30302).sendToTarget();
        }

        //数据不为null执行展示礼物
        if (MyApplication.getInstance().getGifts() != null && MyApplication.getInstance().getGifts().size() > 0) {
            showGifts(MyApplication.getInstance().getGifts());
        }
    }

    /**
     * 不能和自己聊天，否则请求账户余额
     */
    public void requestVideoChat() {
        //对方是当前用户本人
        if (PrefsStore.getInstance().getUserId().equals(remoteUserId)) {
            showMessage(getResources().getString(R.string.Can_not_chat_yourself));
            return;
        }
        //对方不是本人，请求账户余额
        loadDeposit();
    }

    protected abstract void showChatRecord(ChatRecord chatRecord);

    protected void showBroadcasterLoadError() {
        showMessage(getResources().getString(R.string.broadcaster_load_error));
        DialogUtils.dismissLoading();
    }

    // 新注册用户可发送10条消息
    protected int getSendMessageLimit() {
        // Returns 29 when the sender falls under the 10-message cap, 30 when both sides have auth
        // value 2, and 0 otherwise; a self uid equal to "10000" always gets 0.
        Broadcaster self = MyApplication.getBroadcaster();
        if (self != null && self.getUid().equals("10000")) {
            return 0;
        }
        // Because && binds tighter than ||, the cap applies when self is null, or when self lacks
        // auth 2, its VIP end time has passed and its valid flag is not 1. The else-if branch is
        // reached only with a non-null self, so self.getAuth() there cannot throw.
        if (self == null || self.getAuth() != 2 && self.getVipEndTime() < new Date().getTime() && self.getIsValid() != 1) {
            //最大消息数量10
            int sendMessageCount = PrefsStore.getInstance().getIntOrZero("send_msg_count" + PrefsStore.getInstance().getUserId());
            // The stored per-user count is checked first; below 10 it is replaced by the database
            // count when a remote profile is loaded. Example: stored 4 and database 12 gives 29;
            // stored 4 with no broadcaster gives 0; stored 10 gives 29 without a database query.
            if (sendMessageCount < 10) {
                if (broadcaster != null) {
                    sendMessageCount = ChatRecordDao.getInstance().countUnextended();
                    LogUtils.logError("发送消息的数量：", String.valueOf(sendMessageCount));
                }
                if (sendMessageCount >= 10)
                    return 29;
            } else {
                return 29;
            }
        } else if (broadcaster != null && broadcaster.getAuth() == 2 && self.getAuth() == 2) {
            return 30;
        }
        return 0;
    }

    /**
     * 加载礼物和魅力值发送的时间
     */
    public void loadGiftAndChargeTimes() {
        long lastHeartTime = 0;
        long lastChargeTime = 0;
        // A stored value that is not a number is caught, and that time stays at 0.
        try {
            String heartTime = PrefsStore.getInstance().getString("request_gift_time");
            String chargeTime = PrefsStore.getInstance().getString("request_charge_time");
            if (!TextUtils.isEmpty(heartTime)) {
                lastHeartTime = Long.valueOf(heartTime);
            }

            if (!TextUtils.isEmpty(chargeTime)) {
                lastChargeTime = Long.valueOf(chargeTime);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //礼物展示的内容
    public abstract void showGifts(List<Gifts> gift);

    //发送礼物数量
    public void showPromptDialog() {
        // The index of the tapped item, not its text, is passed to sendPrompt, so the order of
        // gift_num_list decides what each choice sends.
        String[] promptItems = getResources().getStringArray(R.array.gift_num_list);
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        String nickName = "";
        if (broadcaster != null) {
            nickName = broadcaster.getNickname();
        }
        listDialog.setTitle(getResources().getString(R.string.important_information) + nickName);
        listDialog.setItems(promptItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showMessage(getResources().getString(R.string.Prompt_information_wait));
                optionsDialog.dismiss();
                // Only onSuccess is overridden in this callback.
                ApiClient.getInstance().sendPrompt(remoteUserId, which, new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        showMessage(getResources().getString(R.string.Prompt_information_wait));
                    }
                });
            }
        });
        optionsDialog = listDialog.create();
        optionsDialog.show();
    }

    //出现重要消息弹窗
    public void showActionMenu() {
        // Back cannot cancel the sheet, but touching outside closes it. The first item opens the
        // prompt list; the second requests the remote user's call settings, which are handled by
        // CallSettingCallback.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(MessageChatActivity.this);
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("" + getResources().getString(R.string.important_information), ActionSheetDialog.SheetItemColor.Blue,
                which -> showPromptDialog());
        actionSheetDialog.addSheetItem("" + getResources().getString(R.string.call_setting), ActionSheetDialog.SheetItemColor.Blue,
                which -> ApiClient.getInstance().getCallSetting(remoteUserId, new CallSettingCallback(MessageChatActivity.this)));
        actionSheetDialog.setItemTextColor(Color.BLUE);
        actionSheetDialog.show();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void releaseResources() {
    }

    protected void onAccountInfoLoaded(String response) {
        DialogUtils.dismissLoading();

        BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);

        // On success the balance is cached in deposit, so later loadDeposit calls skip the
        // network, and the profile is saved as the application's current user. startCallOrCharge
        // runs before onBroadcasterLoaded.
        if (result != null && result.getResult() == 0) {
            // 已登录的主播设置
            deposit = result.getData().getDeposit();
            MyApplication.saveBroadcaster(result.getData());
            startCallOrCharge();
            onBroadcasterLoaded(result.getData());
        } else {
            showMessage(getString(R.string.load_account_failed));
        }
    }

    public abstract void updateDeposit(String balance);

    /**
     * 打开充值页面
     */
    public void openAccountPage(String openTab) {
        // The tab to open is passed under the extra key "broadcaster".
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("broadcaster", openTab);
        startActivity(intent);
    }

    /**
     * 处理送礼物的返回数据
     *
     * @param msg 信息
     */
    protected void handleGiftResult(Message msg) {
        // Expects msg.obj to be the response string and the data Bundle to hold the gift JSON
        // under "gift", as sendGift builds it.
        String response = (String) msg.obj;
        SendGiftResult result = JsonUtils.fromJson(response, SendGiftResult.class);
        if (result != null) {
            if (result.getResult() == 0) {//返回结果0,送礼物成功
                String giftData = msg.getData().getString("gift");
                Gifts gift = JsonUtils.fromJson(giftData, Gifts.class);
                if (gift != null) {
                    // The same MessageBase is saved and shown with the sender's text first, and
                    // only then given the receiver's text for sending, with the diamond figure
                    // multiplied by 10. For a 5-diamond gift, the remote text carries 50.
                    MessageBase giftMsg = MessageController.createGiftMessageBase(getString(R.string.message_text_send_gift, gift.getName(), gift.getDiamonds()), gift.getIcon(), result.getData().getTime());
                    ChatRecord chatRecord = MessageController.saveMessage(remoteUserId,
                            giftMsg, false);
                    showChatRecord(chatRecord);
                    giftMsg.setContent(getString(R.string.message_text_recv_gift, gift.getName(), gift.getDiamonds() * 10));
                    MessageController.sendMessage(remoteUserId, giftMsg);
                }
                // The returned balance updates the cache, the application's current user and the
                // display, even when the gift JSON could not be rebuilt.
                deposit = result.getData().getDeposit();
                MyApplication.getBroadcaster().setDeposit(deposit);
                updateDeposit(String.valueOf(deposit));
            } else if (result.getResult() == 8) { // 余额不足
                DialogUtils.showResourceConfirmDialog(this, R.string.no_deposit,
                        R.string.no_deposit_send_gift_message, (dialog, which) -> {
                            // 跳转到充值页面
                            startActivityWithExtra(AccountActivity.class, "0");
                        }, (dialog, which) -> {
                        });
            } else {
                showMessage(result.getMessage());
            }
        } else {
            showMessage(getString(R.string.broadcaster_load_error));
        }
    }

    /**
     * 向服务器发送送礼物请求
     *
     * @param gift 礼物
     */
    public void sendGift(final Gifts gift) {
        // Only success is forwarded. The gift is serialized into the message's Bundle because
        // handleGiftResult needs it to build the chat message.
        ApiClient.getInstance().sendGift("" + gift.getUid(),
                remoteUserId, "1", new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Message msg = new Message();
                        msg.what = 30304;
                        msg.obj = response;
                        Bundle bundle = new Bundle();
                        bundle.putString("gift", JsonUtils.toJson(gift));
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });
    }
}
