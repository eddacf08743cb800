/*
 * Shows the list of recent chat records and keeps it in step with the local chat database. Rows
 * are read from ChatRecordDao, either 20 at once in initData or all of them through loadMessages
 * on a worker thread. They are then passed to showMessages, which fetches profiles for senders not
 * yet stored locally and posts message 101; handleMessage copies the rows into recordList and
 * notifies the adapter. The canLoad flag lets only one load run until message 101 arrives. Popup,
 * tap and long-press actions mark records read or delete them, then update the adapter, the main
 * screen badge and the "read_message" broadcast.
 */
package com.lemon.coolchat.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.MessageAdapter;
import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.activity.MemberInfoActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.model.ChatRecordModel;
import com.lemon.coolchat.model.RecycleViewItemClickSupport;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.CommonParseModel;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.ThreadUtils;
import com.lemon.coolchat.view.RefreshDirection;
import com.lemon.coolchat.view.SwipyRefreshLayout;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {

    ImageView leftIcon;
    TextView titleText;

    RecyclerView recyclerView;
    SwipyRefreshLayout refreshLayout;
    RelativeLayout emptyView;
    ImageView moreIcon;

    private MessageAdapter messageAdapter;
    /**
     * Set by showMessages: true when a load returned rows, false when it returned none.
     * handleMessage only notifies the adapter while it is true.
     */
    private boolean needsRefresh = true;
    /**
     * Its contents are replaced in place by handleMessage and edited by the clear and delete
     * actions; the list object itself is never reassigned.
     */
    private List<ChatRecordModel> recordList = new ArrayList<>();

    /**
     * Builds the adapter on first use, otherwise hands it recordList again; either way a full
     * notify follows, so callers need not notify themselves.
     */
    private void refreshAdapter() {
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(getContext(), recordList);
            recyclerView.setAdapter(messageAdapter);
        } else {
            messageAdapter.setData(recordList);
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the larger of the saved per-user send count and ChatRecordDao.countUnextended(), so
     * the saved value never goes down: saved 3 and counted 5 stores 5, saved 7 and counted 5 keeps
     * 7. The key is "send_msg_count" followed by the current broadcaster uid.
     */
    private void updateSendMsgCount() {
        int current = PrefsStore.getInstance().getIntOrZero("send_msg_count" + MyApplication.getBroadcaster().getUid());
        int doneCount = ChatRecordDao.getInstance().countUnextended();

        current = current < doneCount ? doneCount : current;
        PrefsStore.getInstance().putInt("send_msg_count" + MyApplication.getBroadcaster().getUid(), current);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_messages;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // All three toolbar views are searched for inside the ll_toolbar container only.
        leftIcon = rootView.findViewById(R.id.ll_toolbar).findViewById(R.id.iv_toolbarTitleLeft);
        titleText = rootView.findViewById(R.id.ll_toolbar).findViewById(R.id.toolbarTitle);
        moreIcon = rootView.findViewById(R.id.ll_toolbar).findViewById(R.id.iv_toolbarMore);

        recyclerView = rootView.findViewById(R.id.swipe_target);
        refreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        emptyView = rootView.findViewById(R.id.rl_empty);

        titleText.setText(R.string.Chat_Main_Tab_Message);
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setImageResource(R.mipmap.svg_rongning);
        leftIcon.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // showMessages hands the rows to message 101, which fills recordList once the adapter exists.
        showMessages(ChatRecordDao.getInstance().findRecentChatsLimit(20));
        messageAdapter = new MessageAdapter(getContext(), recordList);
        recyclerView.setAdapter(messageAdapter);

        // Only pulls from the top trigger a reload. needsRefresh is set to true first, but
        // showMessages overwrites it before message 101 reads it.
        refreshLayout.setDirection(RefreshDirection.TOP);
        refreshLayout.setOnRefreshListener(direction -> {
            if (direction == RefreshDirection.TOP) {
                needsRefresh = true;
                loadMessages();
            }
        });
        // initListeners uses messageAdapter, so it must run after the adapter is created above.
        initListeners();
    }

    /**
     * Cleared by loadMessages and set again only when message 101 is handled, so load requests
     * that arrive while a load is in flight are dropped, not queued.
     */
    private boolean canLoad = true;
    /**
     * Runs on a ThreadUtils worker. It reads every recent chat, not just 20, and calls
     * showMessages, which on this thread does the member lookups inline before posting message
     * 101.
     */
    private Runnable loadTask = () -> {
        LogUtils.logDebug("线程", Thread.currentThread().getName());
        List<ChatRecordModel> list = ChatRecordDao.getInstance().findRecentChats();
        showMessages(list);
    };

    /**
     * Returns at once when the fragment is not attached. synchronized keeps two callers from both
     * seeing canLoad true and starting two tasks.
     */
    public synchronized void loadMessages() {
        if (!isAdded()) return;

        LogUtils.logDebug("线程--加载消息", Thread.currentThread().getName());
        if (canLoad) {
            canLoad = false;
            if (loadTask == null) {
                loadTask = () -> {
                    LogUtils.logDebug("线程", Thread.currentThread().getName());
                    List<ChatRecordModel> list = ChatRecordDao.getInstance().findRecentChats();
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    showMessages(list);
                };
            }
            ThreadUtils.INSTANCE.executeTask(loadTask);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Bound to the toolbar icon by MessageFragment_ViewBinding. Both menu actions show a loading
     * dialog and change the database at once. They then wait 1000 ms on a Handler created on this
     * thread before updating the list and setting the badge to 0.
     */
    @OnClick(R.id.iv_toolbarMore)
    public void rightClick(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.message_popup_menu);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.clear_message://清空消息
                        DialogUtils.showResourceDialog(getActivity(),
                                true,
                                R.string.clear_message_title,
                                R.string.clear_message_content,
                                (dialog, which) -> {
                                    DialogUtils.showDefaultLoading(getActivity());
                                    // Must run before deleteAll so the send count is read while
                                    // the records still exist.
                                    updateSendMsgCount();
                                    ChatRecordDao.getInstance().deleteAll();
                                    new Handler().postDelayed(() -> {
                                        DialogUtils.dismissLoading();
                                        // The list is cleared directly rather than reloaded, since
                                        // every row was just deleted.
                                        recordList.clear();
                                        emptyView.setVisibility(View.VISIBLE);
                                        refreshAdapter();
                                        MainActivity.instance.showBadge(0);
                                    }, 1000);
                                },
                                (dialog, which) -> {

                                });
                        break;
                    case R.id.all_read://全部标记为已读
                        DialogUtils.showDefaultLoading(getActivity());
                        ChatRecordDao.getInstance().markAllRead();
                        new Handler().postDelayed(() -> {
                            DialogUtils.dismissLoading();
                            // loadMessages reloads on a worker thread, so refreshAdapter below
                            // only redraws the current rows; the reloaded read flags arrive later
                            // through message 101.
                            loadMessages();
                            refreshAdapter();
                            MainActivity.instance.showBadge(0);
                        }, 1000);
                        break;
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void initListeners() {

        // Avatar taps open the member profile for the tapped uid.
        messageAdapter.setOnAvatarClickListener(uid -> {
            openActivityWithData(MemberInfoActivity.class, uid);
        });

        //click
        RecycleViewItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (recyclerView1, position, v) -> {
                    if (position >= 0 && recordList.size() > 0 && position < recordList.size()) {
                        ChatRecordModel chatRecordModel = recordList.get(position);
                        String uid = chatRecordModel.getUid();
                        // The unread count is zeroed only in memory here. countUnreadByUid is
                        // evaluated as an argument before openChat marks the uid read, so openChat
                        // gets the earlier count: 4 unread rows passes 4, then those rows become
                        // read.
                        chatRecordModel.setUnreadNum(0);
                        openChat(uid,
                                ChatRecordDao.getInstance().countUnreadByUid(chatRecordModel.getUid()));
                    }

                });

        //longClick
        RecycleViewItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(
                (recyclerView1, position, v) -> {
                    if (position >= 0 && position < recordList.size())
                        showDeleteDialog(position);
                    // Returning true consumes the long press, even for a position outside the
                    // list.
                    return true;
                });

    }

    /**
     * Fetches the profile for uid and saves it locally. The uids "9999" and "10000" are skipped,
     * and so is every lookup while the current broadcaster's uid is "10000".
     */
    private void fetchMemberInfo(String uid) {
        LogUtils.logDebug("getMemberInfo", "uid:" + uid);
        if (uid.equals("9999") || uid.equals("10000"))
            return;
        if (MyApplication.getBroadcaster().getUid().equals("10000"))
            return;
        LogUtils.logDefault("查询 获取用户信息：" + uid);
        ApiClient.getInstance().getMemberInfo(uid, new HttpCallback() {

            @Override
            public void onSuccess(String responseStr) {
                LogUtils.logDefault("用户信息：" + responseStr);
                CommonParseModel<SimpleBroadcaster> commonParseModel = JsonUtils.fromJson(responseStr, new TypeToken<CommonParseModel<SimpleBroadcaster>>() {
                }.getType());
                // A result code of 0 marks success; otherwise, or when parsing yields null,
                // nothing is saved.
                if (commonParseModel != null && commonParseModel.getResult() == 0) {
                    SimpleBroadcasterDao.getInstance().save(commonParseModel.data);
                }
            }
        }
        );
    }


    @Override
    public void handleMessage(Message msg) {
        // Message 101 carries the rows from showMessages. A null or empty list leaves recordList
        // as it was, and the empty view is only hidden here, never shown. Setting canLoad last
        // lets the next loadMessages call start.
        switch (msg.what) {
            case 101:
                // recordList changes here, on the main thread, together with the notify below.
                List<ChatRecordModel> rows = (List<ChatRecordModel>) msg.obj;
                if (rows != null && rows.size() > 0) {
                    recordList.clear();
                    recordList.addAll(rows);
                }
                if (needsRefresh) {
                    messageAdapter.notifyDataSetChanged();
                }

                refreshLayout.setRefreshing(false);
                if (recordList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                }
                canLoad = true;
                break;
        }

    }

    /**
     * Fetches missing member profiles for the rows, records in needsRefresh whether any rows came
     * back, then posts the list as message 101. Each uid with no SimpleBroadcaster stored triggers
     * one fetch and a 1000 ms pause: with three such uids, the worker-thread path waits about 3 s
     * before posting. An interrupt ends the loop early, but message 101 is still posted.
     */
    private void showMessages(List<ChatRecordModel> list) {
        if (list != null && list.size() > 0) {
            //刷新消息列表
            // On the main thread, member lookups move to a worker thread so the 1000 ms sleeps do
            // not block the UI. On a worker thread they run inline, so message 101 waits for every
            // lookup.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    ThreadUtils.INSTANCE.executeTask(() -> {
                        try {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getUid() != null && (SimpleBroadcasterDao.getInstance().findByUid(list.get(i).getUid()) == null)) {
                                    fetchMemberInfo(list.get(i).getUid());
                                    Thread.sleep(1000);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getUid() != null && (SimpleBroadcasterDao.getInstance().findByUid(list.get(i).getUid()) == null)) {
                            fetchMemberInfo(list.get(i).getUid());
                            Thread.sleep(1000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            needsRefresh = true;
        } else {
            needsRefresh = false;
        }

        handler.obtainMessage(101, list).sendToTarget();

    }

    /**
     * Opens the chat for uid, then marks that uid's records read in the database and redraws the
     * list.
     */
    private void openChat(String uid, int unreadCount) {
        openActivityWithData(ChatActivity.class, uid);
        ChatRecordDao.getInstance().markReadByUid(uid);
        messageAdapter.notifyDataSetChanged();
        // The main screen counts its badge again.
        if (unreadCount > 0) {
            Intent intent = new Intent();
            intent.setAction("read_message");
            intent.putExtra("intend_data", unreadCount);
            getActivity().sendBroadcast(intent);
        }


    }

    /**
     * Offers a one-item Delete dialog for the row. The record and uid are captured when the dialog
     * opens, and the row is removed by object, not by position. The uid's database rows are
     * deleted after updateSendMsgCount, and "read_message" is sent without the count extra.
     */
    private void showDeleteDialog(int position) {
        final ChatRecordModel recordModel = recordList.get(position);
        final String uid = recordModel.getUid();
        final String[] items = {"Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("select");
        builder.setItems(items, (dialog, which) -> {
            recordList.remove(recordModel);
            messageAdapter.notifyDataSetChanged();

            updateSendMsgCount();
            ChatRecordDao.getInstance().deleteByUid(uid);
            getActivity().sendBroadcast(new Intent("read_message"));
        });
        builder.show();
    }

}
