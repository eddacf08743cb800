/*
 * Shows a pageable list of broadcasters fetched from the server in pages of up to 200, with
 * pull-to-refresh at the top and load-more at the bottom. refresh and loadMore set the page offset
 * and the isRefreshing flag, then requestList chooses an endpoint by the current user's auth value
 * and hands it responseCallback. The callback forwards the raw body or a failure as message 101 or
 * 104 to the fragment's handler. handleMessage parses the page, replaces or appends to the shared
 * broadcasters list, updates hasMore and toggles the empty view. Tapping a row opens
 * MemberInfoActivity for that broadcaster's uid.
 */
package com.lemon.coolchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.CommonAdapter;
import com.lemon.coolchat.adapter.ViewHolder;
import com.lemon.coolchat.activity.MemberInfoActivity;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.CommonParseArryModel;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.view.RefreshDirection;
import com.lemon.coolchat.view.SwipyRefreshLayout;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BroadcasterListFragment extends BaseFragment {

    RelativeLayout emptyView;

    ListView listView;

    SwipyRefreshLayout refreshLayout;

    CommonAdapter<Broadcaster> adapter;

    /**
     * Tells handleMessage whether a successful page replaces the list (true) or is appended
     * (false); it starts true so the first load replaces.
     */
    private boolean isRefreshing = true;

    private Handler delayHandler = new Handler();
    /**
     * Backing list shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<Broadcaster> broadcasters = new ArrayList<>();
    /**
     * Offset sent to the server: 0 on refresh, otherwise the number of items already held, so
     * after two full pages it is 400.
     */
    private int pageOffset = 0;

    /**
     * Only set after a successful page, so it stays false until one arrives and a bottom pull
     * before that sends no request.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_list;
    }

    @Override
    protected void initListeners() {
        // A pull from the top reloads from offset 0; a pull in any other direction asks for the
        // next page.
        refreshLayout.setOnRefreshListener(direction -> {
            if (direction == RefreshDirection.TOP) {
                refresh();
            } else {
                loadMore();
            }
        });
    }

    private void loadMore() {
        isRefreshing = false;
        if (hasMore) {
            // The next page starts right after the items already held, e.g. 200 after one full
            // page.
            pageOffset = broadcasters.size();
            requestList();
        }
        // The spinner is hidden after 300 ms whether or not the request has returned; the loading
        // dialog is dismissed separately in handleMessage.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    public void refresh() {
        isRefreshing = true;
        pageOffset = 0;
        requestList();

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * Results go through the fragment's handler instead of touching views here: 101 carries the
     * response body as msg.obj, and 104 carries nothing.
     */
    HttpCallback responseCallback = new HttpCallback() {
        @Override
        public void onSuccess(String s) {
            LogUtils.logError("response", s);

            handler.obtainMessage(101, s).sendToTarget();
        }

        @Override
        public void onFailure(Map<String, ?> map) {
            handler.sendEmptyMessage(104);
        }
    };

    public void requestList() {
        DialogUtils.showDefaultLoading(getActivity());
        // A current user with auth 2 gets the verified-user endpoint; a null user or any other
        // auth gets the general list. The page size of 200 must match the 200 in handleMessage's
        // hasMore check.
        if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getAuth() == 2)
            ApiClient.getInstance().getUserListForVerified(pageOffset, 200, responseCallback);
        else
            ApiClient.getInstance().getUserList(pageOffset, 200, responseCallback);

        DialogUtils.showDefaultLoading(getActivity());
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        emptyView = mainView.findViewById(R.id.img_empty);
        listView = mainView.findViewById(R.id.list_view);
        refreshLayout = mainView.findViewById(R.id.swipy_refresh_layout);
        emptyView.setVisibility(View.GONE);
        // Each row shows the name, the portrait and a verify badge when auth is 2. The plain box
        // icon is set first so a recycled row never keeps the online icon, which only replaces it
        // when formatElapsed returns "-1" and the broadcaster is not in DND.
        adapter = new CommonAdapter<Broadcaster>(getContext(), broadcasters, R.layout.adapter_broadcaster_cell) {
            @Override
            public void convert(ViewHolder helper, Broadcaster item, int position) {
                helper.setText(R.id.txt_name_adapter, item.getNickname());
                GlideUtils.loadPlaceholderImage(item.getPortrait(), helper.getView(R.id.img_portrait_adapter));
                helper.setImageResource(R.id.img_online, R.drawable.applebox);
                if (item.getAuth() == 2) {
                    helper.showView(R.id.img_verify);
                } else {
                    helper.hideView(R.id.img_verify);
                }

                if (CommonUtils.formatElapsed(BroadcasterListFragment.this.getContext(), item.getLastActiveAt()).equals("-1") && !item.isDND()) {
                    helper.setImageResource(R.id.img_online, R.drawable.appleboxonline);
                }
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes straight into broadcasters, the same list the adapter
                // displays.
                openMemberInfo(broadcasters.get(position));
            }
        });
        listView.setAdapter(adapter);
    }

    private void openMemberInfo(Broadcaster broadcaster) {
        Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
        intent.putExtra("intend_data", broadcaster.getUid());
        startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // A failed request keeps whatever is already listed; the empty view appears only when
            // nothing has been loaded. Views are touched only while the fragment is attached.
            case 104:
                if (isAdded()) {
                    DialogUtils.dismissLoading();
                    if (broadcasters != null && broadcasters.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 101:
                String response = (String) msg.obj;
                DialogUtils.dismissLoading();
                // The TypeToken keeps the generic element type, so the data list is parsed as
                // Broadcaster objects.
                CommonParseArryModel<Broadcaster> result = JsonUtils.fromJson(response, new TypeToken<CommonParseArryModel<Broadcaster>>() {
                }.getType());
                // A non-zero result or an unparsable body leaves the list and hasMore unchanged.
                // For example, a refresh returning 200 items clears the list, adds 200 and sets
                // hasMore true; a following loadMore at offset 200 that returns 50 leaves 250
                // items and hasMore false.
                if (result != null && result.getResult() == 0) {

                    if (isRefreshing)
                        broadcasters.clear();

                    broadcasters.addAll(result.getData());
                    // A full page of 200 means more may follow.
                    hasMore = result.getData().size() >= 200;
                }
                // The list may have changed even if the fragment is detached, but the empty view
                // and the adapter are updated only while it is attached.
                if (isAdded()) {
                    if (broadcasters != null && broadcasters.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
