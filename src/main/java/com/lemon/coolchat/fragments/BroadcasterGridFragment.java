/*
 * Shows broadcasters in a two-column grid where banner rows span the full width, and fills it from
 * a paged index request. initData builds the recycler and its span lookup, then loadIndexData
 * either replays a cached index reply that is less than five minutes old or requests the first
 * page. indexCallback only posts message 101 (with the raw body) or 104, and handleMessage parses
 * and merges on receipt. Merging goes through a uid-keyed LinkedHashMap, so repeated uids collapse
 * while the first-seen order is kept. Pulling down from the top resets to offset 0; pulling up
 * loads the next page when the last reply said more remain.
 */
package com.lemon.coolchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.VideoViewPlayActivity;
import com.lemon.coolchat.adapter.BroadcasterAdapter;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.model.RecycleViewGridManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.IndexResult;
import com.lemon.coolchat.result.SimpleInfoResult;
import com.lemon.coolchat.task.SaveBroadcastersTask;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.RefreshDirection;
import com.lemon.coolchat.view.SwipyRefreshLayout;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BroadcasterGridFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    SwipyRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private BroadcasterAdapter adapter;
    private RecycleViewGridManager layoutManager;
    /**
     * Used only to hide the refresh spinner after a fixed 300 ms delay.
     */
    private Handler delayHandler = new Handler();

    /**
     * Keyed by uid, and its insertion order is the display order; putting an existing uid again
     * replaces the value without moving it.
     */
    private LinkedHashMap<String, Broadcaster> broadcastersByUid = new LinkedHashMap<>();
    /**
     * Rebuilt from broadcastersByUid values after each reply, then handed to the adapter.
     */
    private List<Broadcaster> broadcasters = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();

    /**
     * Chooses between replacing the list and appending to it when a reply arrives in
     * handleMessage.
     */
    private boolean isFirstPage = true;
    private boolean hasMore;
    /**
     * Offset sent to fetchIndex, equal to the number of broadcasters already shown; for example,
     * 18 shown gives page 18.
     */
    private int page = 0;

    /**
     * Failure dismisses the loading dialog here; success defers parsing to message 101 in
     * handleMessage.
     */
    HttpCallback indexCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> map) {
            DialogUtils.dismissLoading();
            handler.sendEmptyMessage(104);
        }

        @Override
        public void onSuccess(String s) {
            handler.obtainMessage(101, s).sendToTarget();
        }
    };

    /**
     * Must run before loadIndexData and the span lookup, which both use adapter and layoutManager.
     */
    private void setupRecycler() {
        layoutManager = new RecycleViewGridManager(getActivity(), 2);
        layoutManager.setScrollEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new BroadcasterAdapter(getActivity(), broadcasters, banners);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks for 18 items starting at offset page; the loading dialog is dismissed by message 101 or
     * 104.
     */
    private void requestIndex() {
        ApiClient.getInstance().fetchIndex(page, 18, indexCallback);
        DialogUtils.showDefaultLoading(getActivity());
    }

    /**
     * Marks the next reply as a later page even when hasMore is false, in which case no request is
     * sent and only the spinner is stopped.
     */
    private void loadMore() {
        isFirstPage = false;
        if (hasMore) {
            page = broadcasters.size();
            requestIndex();
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * Resetting the offset to 0 and marking the first page makes the reply replace the whole list
     * and rewrite the cache.
     */
    private void refresh() {
        isFirstPage = true;
        page = 0;
        requestIndex();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable may fire after the fragment has been detached.
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 300);
    }

    /**
     * The cache is used only when it is non-empty and the stored timestamp is positive and less
     * than 300000 ms old; stored at t, a load at t+299999 replays it and a load at t+300000
     * requests again.
     */
    private void loadIndexData() {
        String cachedIndex = CacheUtil.getString("index");
        long cacheTime = PrefsStore.getInstance().getLong("index_time_online");
        if (cachedIndex == null || TextUtils.isEmpty(cachedIndex) ||
                cacheTime <= 0 || System.currentTimeMillis() - cacheTime >= 5 * 60 * 1000) {
            requestIndex();
        } else {
            // The replayed reply sets hasMore and the uid map, but page stays 0; loadMore still
            // works because it derives the offset from the list size.
            IndexResult indexResult = JsonUtils.fromJson(cachedIndex, IndexResult.class);
            if (indexResult != null && indexResult.getData().getBroadcasters().size() > 0) {
                hasMore = indexResult.getData().getPage().isRemain();
                for (Broadcaster b : indexResult.getData().getBroadcasters()) broadcastersByUid.put(b.getUid(), b);
                // From here the field refers to the parsed list, and setData passes it and the
                // banners to the adapter.
                broadcasters = indexResult.getData().getBroadcasters();
                banners = indexResult.getData().getBanners();
                if (broadcasters != null && broadcasters.size() > 0) {
                    adapter.setData(broadcasters, banners);
                    adapter.notifyDataSetChanged();
                } else {
                    requestIndex();
                }
            } else {
                requestIndex();
            }
        }
    }

    @Override
    protected void initListeners() {
        // An empty list ignores taps; the tapped broadcaster is opened with no video source or
        // thumbnail.
        adapter.setOnBroadcasterClickListener(new BroadcasterAdapter.OnBroadcasterClickListener() {
            @Override
            public void onBroadcasterClick(int i) {
                if (broadcasters == null || broadcasters.size() == 0) return;
                openVideo(null, null, broadcasters.get(i));
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        setupRecycler();
        // A banner position takes every span (2), so it fills a row; every other item takes one
        // cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isBannerPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        // Runs after the adapter exists, because the cached path calls adapter.setData.
        loadIndexData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cool_chat_broadcaster;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout_broadcaster);
        recyclerView = view.findViewById(R.id.recycler_view_broadcaster);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                String result = (String) msg.obj;
                DialogUtils.dismissLoading();
                // The size before merging marks the old end, so the list can scroll just past it
                // after a later page arrives.
                int tempIndexBeforeLoadMore = broadcasters.size();
                try {
                    IndexResult indexResult = JsonUtils.fromJson(result, IndexResult.class);
                    // A missing or non-zero result leaves the lists untouched; result 2 also shows
                    // the server message and logs the user out.
                    if (indexResult == null || indexResult.getResult() != 0) {
                        if (indexResult != null && indexResult.getResult() == 2) {
                            showToast(indexResult.getMessage());
                            logout(getActivity());
                        }
                        return;
                    }

                    List<Broadcaster> newBroadcasters = indexResult.getData().getBroadcasters();
                    List<BannersEntity> newBanners = indexResult.getData().getBanners();
                    hasMore = indexResult.getData().getPage().isRemain();

                    // An empty first page keeps the current broadcasters, but the banners are
                    // still replaced.
                    if (isFirstPage) {
                        if (newBroadcasters != null && newBroadcasters.size() > 0) {
                            broadcastersByUid.clear();
                            for (int i = 0; i < newBroadcasters.size(); i++) {
                                broadcastersByUid.put(newBroadcasters.get(i).getUid(), newBroadcasters.get(i));
                            }
                            broadcasters.clear();
                            broadcasters.addAll(broadcastersByUid.values());
                        }
                        banners.clear();
                        banners.addAll(newBanners);
                        CacheUtil.put("index", result, 0);//缓存首页网络请求
                        // Stores the time that loadIndexData compares against the five-minute
                        // window.
                        PrefsStore.getInstance().putLong("index_time_online", System.currentTimeMillis());
                    } else {
                        // New uids are appended and known ones are updated in place; with A,B
                        // shown and a reply of B',C, the list becomes A,B',C.
                        if (broadcasters != null && broadcasters.size() > 0 && newBroadcasters != null && newBroadcasters.size() > 0) {
                            for (Broadcaster broadcaster : newBroadcasters) {
                                broadcastersByUid.put(broadcaster.getUid(), broadcaster);
                            }
                            broadcasters.clear();
                            broadcasters.addAll(broadcastersByUid.values());
                        }
                    }
                    adapter.setData(broadcasters, banners);
                    adapter.notifyDataSetChanged();
                    try {
                        // With 18 items before and more than 2 new ones, this scrolls to position
                        // 20; with 1 or 2 new ones it scrolls to the last item.
                        if (!isFirstPage) {
                            if (newBroadcasters.size() > 2) {
                                recyclerView.smoothScrollToPosition(tempIndexBeforeLoadMore + 2);
                            } else {
                                recyclerView.smoothScrollToPosition(broadcasters.size() - 1);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    //缓存主播列表数据
                    SimpleInfoResult simple = JsonUtils.fromJson(result, SimpleInfoResult.class);
                    if (simple != null) {
                        new SaveBroadcastersTask(simple.getData().getBroadcasters()).execute("");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
                break;
            case 104:
                // Failure only closes the loading dialog; there is no retry or toast.
                DialogUtils.dismissLoading();
                break;
        }
    }

    private void openVideo(String videoSrc, String imgSrc, Broadcaster broadcaster) {
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        intent.putExtra("intend_data", videoSrc);
        intent.putExtra("thumbnail", imgSrc);
        Bundle bundle = new Bundle();
        // The broadcaster travels as a Serializable inside a bundle, next to the "intend_data" and
        // "thumbnail" extras.
        bundle.putSerializable("broadcaster", broadcaster);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh(RefreshDirection direction) {
        // Any direction other than TOP is treated as a request for the next page.
        if (direction == RefreshDirection.TOP) {
            refresh();
        } else {
            loadMore();
        }
    }
}
