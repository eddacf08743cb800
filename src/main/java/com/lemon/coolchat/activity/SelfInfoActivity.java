package com.lemon.coolchat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.utils.GlideUtils;

/**
 * The own profile, opened from the "me" page: shows the own fields; nickname, introduction and
 * domain are edited in EditSaveActivity, the avatar in AvatarActivity.
 */
public class SelfInfoActivity extends BaseActivity {

    // EditSaveActivity modes ("intend_data"), also used as request codes.
    private static final int EDIT_NICKNAME = 1;
    private static final int EDIT_INTRO = 2;
    /**
     * All four codes go to one switch in onActivityResult, so their values must stay distinct.
     */
    private static final int EDIT_DOMAIN = 30;
    // The request code SelfNewFragment uses for AvatarActivity.
    private static final int EDIT_AVATAR = 7;

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private ImageView avatarImg;
    private TextView idTv;
    private TextView nicknameTv;
    private TextView introTv;
    private TextView domainTv;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_info;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        avatarImg = findViewById(R.id.self_info_avatar);
        idTv = findViewById(R.id.self_info_id);
        nicknameTv = findViewById(R.id.self_info_nickname);
        introTv = findViewById(R.id.self_info_intro);
        domainTv = findViewById(R.id.self_info_domain);
        topBarTitleTv.setText(R.string.screen_self_info_title);

        Broadcaster self = MyApplication.getBroadcaster();
        if (self != null) {
            // An empty portrait keeps the layout's default image instead of loading nothing.
            if (!TextUtils.isEmpty(self.getPortrait())) {
                GlideUtils.loadPlaceholderImage(self.getPortrait(), avatarImg);
            }
            idTv.setText(self.getUid());
            nicknameTv.setText(self.getNickname());
            introTv.setText(self.getIntro());
            domainTv.setText(self.getDomain());
        }
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
        findViewById(R.id.self_info_avatar_layout).setOnClickListener(v -> {
            Broadcaster self = MyApplication.getBroadcaster();
            Intent intent = new Intent(this, AvatarActivity.class);
            // AvatarActivity gets the current portrait, or null when no account is cached.
            intent.putExtra("intend_data", self == null ? null : self.getPortrait());
            startActivityForResult(intent, EDIT_AVATAR);
        });
        findViewById(R.id.self_info_nickname_layout).setOnClickListener(v -> edit(EDIT_NICKNAME, nicknameTv));
        findViewById(R.id.self_info_intro_layout).setOnClickListener(v -> edit(EDIT_INTRO, introTv));
        findViewById(R.id.self_info_domain_layout).setOnClickListener(v -> edit(EDIT_DOMAIN, domainTv));
    }

    private void edit(int type, TextView current) {
        Intent intent = new Intent(this, EditSaveActivity.class);
        intent.putExtra("intend_data", type);
        // The editor opens on what the screen shows, not on the cached account.
        intent.putExtra("intent_message", current.getText().toString());
        // The mode is also the request code, so onActivityResult knows which field to update.
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty result leaves both the screen and the cache unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Every editor returns its new value under "intend_data", the same key that carried the
        // mode.
        String value = data.getStringExtra("intend_data");
        switch (requestCode) {
            case EDIT_AVATAR:
                if (!TextUtils.isEmpty(value)) {
                    GlideUtils.loadPlaceholderImage(value, avatarImg);
                }
                // Returns before the save below, so an avatar result does not write the cache
                // here.
                return;
            case EDIT_NICKNAME:
                nicknameTv.setText(value);
                break;
            case EDIT_INTRO:
                introTv.setText(value);
                break;
            case EDIT_DOMAIN:
                domainTv.setText(value);
                break;
            default:
                // Unknown request codes also skip the save.
                return;
        }
        // EditSaveActivity changed only the memory copy of the own account; this keeps the cache
        // in step.
        if (MyApplication.getBroadcaster() != null) {
            MyApplication.saveBroadcaster(MyApplication.getBroadcaster());
        }
    }

    @Override
    protected void releaseResources() {

    }
}
