package com.lemon.coolchat.activity.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.utils.GlideUtils;

/**
 * The summary after a connected call (CallingChatActivity, VideoChatAnchorActivity). Extras:
 * "calltype" (the own auth), "calltime" and "uid"; for a broadcaster (auth 2) "giftCandy" and
 * "videoCandy" (gift and call income), otherwise "portrait", "nickname" and "diamonds" (spent).
 * A new incoming call closes it through {@link #instance}.
 */
public class CallingEnd extends BaseActivity {

    /**
     * Static so that a new incoming call can finish this screen. It always holds the most recently
     * created one.
     */
    public static CallingEnd instance;

    @Override
    protected void preInit() {
        // Set in preInit, before the layout is built, so the screen can be closed from the start.
        instance = this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calling_end;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        Intent intent = getIntent();
        ImageView avatarImg = findViewById(R.id.calling_end_avatar);
        TextView nicknameTv = findViewById(R.id.calling_end_nickname);
        TextView timeTv = findViewById(R.id.calling_end_time);
        TextView giftTv = findViewById(R.id.calling_end_gift);
        TextView videoTv = findViewById(R.id.calling_end_video);
        TextView diamondsTv = findViewById(R.id.calling_end_diamonds);

        // calltime is shown as text as given; a missing extra is passed as null.
        timeTv.setText(getString(R.string.sustain_time, intent.getStringExtra("calltime")));
        // A missing calltype reads as 0 and shows the caller's view.
        if (intent.getIntExtra("calltype", 0) == 2) {
            avatarImg.setVisibility(View.GONE);
            nicknameTv.setVisibility(View.GONE);
            diamondsTv.setVisibility(View.GONE);
            giftTv.setText(getString(R.string.screen_call_gift_income, intent.getIntExtra("giftCandy", 0)));
            videoTv.setText(getString(R.string.screen_call_video_income, intent.getIntExtra("videoCandy", 0)));
        } else {
            giftTv.setVisibility(View.GONE);
            videoTv.setVisibility(View.GONE);
            String portrait = intent.getStringExtra("portrait");
            if (!TextUtils.isEmpty(portrait)) {
                GlideUtils.loadPlaceholderImage(portrait, avatarImg);
            }
            nicknameTv.setText(intent.getStringExtra("nickname"));
            diamondsTv.setText(getString(R.string.screen_call_spent, intent.getIntExtra("diamonds", 0)));
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_calling_end_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void releaseResources() {
        // Cleared only while it still points here, so a newer CallingEnd set meanwhile stays
        // reachable.
        if (instance == this) {
            instance = null;
        }
    }
}
