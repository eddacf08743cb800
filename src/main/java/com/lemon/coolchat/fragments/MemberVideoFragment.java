package com.lemon.coolchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MemberInfoActivity;
import com.lemon.coolchat.activity.VideoViewPlayActivity;
import com.lemon.coolchat.adapter.MediaGridAdapter;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.MediaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "videos" page of another user's profile (MemberInfoActivity, tab 1): a grid of the user's
 * videos; a tap plays the video in VideoViewPlayActivity.
 */
public class MemberVideoFragment extends BaseFragment {

    private static final int COLUMNS = 3;

    /**
     * The one list the adapter receives at creation. showVideos refills it in place and hands it
     * over again with setMediaList.
     */
    private final List<MediaEntity> videos = new ArrayList<>();
    private Broadcaster broadcaster;
    private MediaGridAdapter adapter;
    private TextView emptyText;

    public static MemberVideoFragment newInstance(MemberInfoActivity activity) {
        return new MemberVideoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_video;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        RecyclerView recyclerView = v.findViewById(R.id.member_video_list);
        emptyText = v.findViewById(R.id.member_video_empty);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        adapter = new MediaGridAdapter(getActivity(), videos, false, COLUMNS);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        adapter.setOnItemClickListener(position -> {
            // Ignores positions outside videos, so an index from an out-of-date view cannot throw.
            if (position < 0 || position >= videos.size()) {
                return;
            }
            MediaEntity video = videos.get(position);
            Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
            intent.putExtra("intend_data", video.getUrl());
            intent.putExtra("thumbnail", video.getCover());
            // Without a broadcaster, the player gets only the video and the thumbnail.
            if (broadcaster != null) {
                intent.putExtra("broadcaster", broadcaster);
            }
            startActivity(intent);
        });
    }

    @Override
    protected void initData() {
        showVideos();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Can be called before initViews. The videos are copied now and shown once the adapter exists.
     */
    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
        showVideos();
    }

    private void showVideos() {
        videos.clear();
        if (broadcaster != null && broadcaster.getVideos() != null) {
            videos.addAll(broadcaster.getVideos());
        }
        // adapter and emptyText are both set in initViews, so a non-null adapter means emptyText
        // exists too.
        if (adapter != null) {
            adapter.setMediaList(videos);
            emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
