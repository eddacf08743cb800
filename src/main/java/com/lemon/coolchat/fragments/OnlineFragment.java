/*
 * Shows a list of online users with banners, starting from a cached copy and then refreshing from
 * the server. loadCachedUsers displays the users saved under "index_user" and then requests the
 * current page through ApiClient. The callback updates userList and bannerList and posts message
 * 101 on success or 104 on failure. handleMessage then hands the lists to the adapter and stops
 * the loading dialog and refresh spinner. Pulling to refresh resets firstLoad and page and repeats
 * the whole sequence.
 */
package com.lemon.coolchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.OnlineAdapter;
import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.User;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.OnlineResult;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.view.SwipyRefreshLayout;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnlineFragment extends BaseFragment {

    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;

    private OnlineAdapter onlineAdapter;
    private Handler delayHandler = new Handler();
    /**
     * While true, a response replaces userList and bannerList and is written to the cache;
     * otherwise its users are appended.
     */
    private boolean firstLoad = true;
    private int page = 0;
    private int pageSize = 50;
    private List<User> userList = new ArrayList<>();
    private String selectedUid;

    private List<BannersEntity> bannerList = new ArrayList<>();

    /**
     * The "null" check skips a cache holding Gson's text for a null list. The network request is
     * made whether or not cached users were found, so the cache only fills the screen until the
     * response arrives.
     */
    private void loadCachedUsers() {
        String userInfo = CacheUtil.getString("index_user");

        if (!TextUtils.isEmpty(userInfo) && !userInfo.equals("null")) {

            userList = JsonUtils.fromJson(userInfo, new TypeToken<List<User>>() {
            }.getType());
            if (userList != null && userList.size() > 0) {
                onlineAdapter.setData(userList, bannerList);
                onlineAdapter.notifyDataSetChanged();
            }

        }

        requestOnlineUsers();
    }

    private void setupAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeTarget.setLayoutManager(layoutManager);
        // Must run before loadCachedUsers and the listener setup, which both use onlineAdapter.
        onlineAdapter = new OnlineAdapter(getActivity(), userList, bannerList);
        swipeTarget.setAdapter(onlineAdapter);
    }

    private void requestOnlineUsers() {
        // The loading dialog is dismissed by message 101 or 104 in handleMessage.
        DialogUtils.showDefaultLoading(getActivity());

        ApiClient.getInstance().getOnlineUsers(page, pageSize, new HttpCallback() {


            @Override
            public void onFailure(Map<String, ?> map) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String responseStr) {
                OnlineResult result = JsonUtils.fromJson(responseStr, OnlineResult.class);
                if (result != null && result.getResult() == 0) {
                    List<User> user_list = result.getData().getUsers();
                    if (firstLoad) {
                        userList = user_list;
                        // Banners are replaced only when the response has some, so a response
                        // without banners keeps the previous ones.
                        if (result.getData().getBanners() != null)
                            bannerList = result.getData().getBanners();
                        // Only a first load is cached, so "index_user" holds the users from the
                        // latest first load.
                        CacheUtil.put("index_user", JsonUtils.toJson(user_list), 0);
                    } else {
                        userList.addAll(user_list);
                    }
                    handler.obtainMessage(101, result).sendToTarget();

                } else {
                    handler.obtainMessage(104).sendToTarget();
                }
            }
        });
    }

    /**
     * Starts the call screen for selectedUid, which the call click listener sets just before
     * calling this.
     */
    private void startCallingChat() {
        Intent intent = new Intent(getActivity(), CallingChatActivity.class);
        //remote_user要拨打的client端的用户名
        intent.putExtra("remote_user", selectedUid);
        intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        intent.putExtra("xdL_encr_key_", "");
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        setupAdapter();
        loadCachedUsers();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // The response may arrive after the activity has started finishing, so the UI is
                // touched only while it is still running.
                if (getActivity() != null && !getActivity().isFinishing()){
                    DialogUtils.dismissLoading();
                    onlineAdapter.setData(userList, bannerList);
                    swipyRefreshLayout.setRefreshing(false);
                }
                break;
            case 104:
                if (getActivity() != null && !getActivity().isFinishing()){
                    DialogUtils.dismissLoading();
                    swipyRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    protected void initListeners() {
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            firstLoad = true;
            page = 0;

            loadCachedUsers();

            // The spinner is stopped after 300 ms whether or not the request has finished;
            // handleMessage stops it again when the response arrives.
            delayHandler.postDelayed(() -> {
                swipyRefreshLayout.setRefreshing(false);
            }, 300);
        });

        //click
        onlineAdapter.setOnChatClickListener((uid, nickName) -> {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("intend_data", uid + "");
            intent.putExtra("nickname", nickName);
            startActivity(intent);
        });

        onlineAdapter.setOnCallClickListener((uid, nickName) -> {
            // uid + "" turns the uid into a String before it is stored.
            selectedUid = uid + "";
            startCallingChat();
        });
    }
}
