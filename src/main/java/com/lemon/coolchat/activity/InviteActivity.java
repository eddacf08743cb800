package com.lemon.coolchat.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.InviteDetailAdapter;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.entity.InviteDetailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends one has invited and what they earned, in the rows of InviteDetailAdapter. The
 * server has no call for this list (ApiClient declares none), so the list stays empty and the
 * empty text shows.
 */
public class InviteActivity extends BaseActivity {

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private ListView listView;
    private final List<InviteDetailEntity> invites = new ArrayList<>();

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        listView = findViewById(R.id.invite_listview);
        topBarTitleTv.setText(R.string.screen_invite_title);
        listView.setEmptyView(findViewById(R.id.invite_empty_tv));
        listView.setAdapter(new InviteDetailAdapter(this, invites));
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
    }

    @Override
    protected void releaseResources() {

    }
}
