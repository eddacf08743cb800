package com.lemon.coolchat.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.InviteDetailAdapter;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.entity.InviteDetailEntity;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.CommonParseArryModel;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends one has invited and what they earned, in the rows of InviteDetailAdapter, as the
 * server lists them; with none, the empty text shows.
 */
public class InviteActivity extends BaseActivity {

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private ListView listView;
    /**
     * The list the adapter reads. Only the response callback adds to it, and the adapter is
     * notified right after.
     */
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
        // The empty text shows while the list has no rows: before the answer arrives, and for good
        // after a failed or empty answer.
        listView.setEmptyView(findViewById(R.id.invite_empty_tv));
        InviteDetailAdapter adapter = new InviteDetailAdapter(this, invites);
        listView.setAdapter(adapter);
        // Fetched once, when the screen is set up, with no request body; only onSuccess is handled
        // here.
        ApiClient.getInstance().post(ApiUrls.inviteListUrl, null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                CommonParseArryModel<InviteDetailEntity> result = JsonUtils.fromJson(response,
                        new TypeToken<CommonParseArryModel<InviteDetailEntity>>() {
                        }.getType());
                // A non-zero result, an unreadable body or missing data leaves the list empty and
                // shows no message.
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    // Rows are appended, not replaced.
                    invites.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
    }

    @Override
    protected void releaseResources() {

    }
}
