package com.lemon.coolchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.MediaGridAdapter;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.MediaResult;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks one of the own uploaded videos to send in a chat (ChatActivity, request 901). The result
 * carries the chosen MediaEntity under "video".
 */
public class SelectVideoActivity extends BaseActivity {

    /**
     * The adapter and the grid layout manager both use this, so the cell size and the span count
     * stay equal.
     */
    private static final int COLUMNS = 3;

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private RecyclerView gridView;
    private TextView emptyTv;
    private MediaGridAdapter adapter;
    /**
     * The adapter is built over this list and gets it again after each load, so a click position
     * indexes it directly.
     */
    private List<MediaEntity> videos = new ArrayList<>();

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_video;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        gridView = findViewById(R.id.select_video_grid);
        emptyTv = findViewById(R.id.select_video_empty_tv);
        topBarTitleTv.setText(R.string.screen_select_video_title);

        adapter = new MediaGridAdapter(this, videos, true, COLUMNS);
        gridView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        gridView.setAdapter(adapter);
        loadVideos();
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
        adapter.setOnItemClickListener(position -> {
            Intent data = new Intent();
            // MediaEntity goes into the Intent as an extra, so it has to stay Parcelable or
            // Serializable.
            data.putExtra("video", videos.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        adapter.setOnItemLongClickListener(position -> {
        });
    }

    private void loadVideos() {
        // With no own account there is no uid to ask with. Only the empty notice is shown and no
        // request is made.
        if (MyApplication.getBroadcaster() == null) {
            emptyTv.setVisibility(View.VISIBLE);
            return;
        }
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().getMediaList("video", MyApplication.getBroadcaster().getUid(), true, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissLoading();
                MediaResult result = JsonUtils.fromJson(response, MediaResult.class);
                if (result != null && result.getResult() == 0) {
                    // The list is replaced rather than appended, so a second load adds no
                    // duplicates. A null data list counts as empty.
                    videos.clear();
                    if (result.getData() != null) {
                        videos.addAll(result.getData());
                    }
                    adapter.setMediaList(videos);
                    emptyTv.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // On a failed answer the current list and the empty notice stay as they were.
                    showMessage(result != null && result.getMessage() != null
                            ? result.getMessage() : getString(R.string.err_network));
                }
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.err_network));
            }
        });
    }

    @Override
    protected void releaseResources() {
        // Closes the loading dialog if the screen goes away before the answer comes.
        DialogUtils.dismissLoading();
    }
}
