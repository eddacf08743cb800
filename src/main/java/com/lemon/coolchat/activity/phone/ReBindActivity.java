package com.lemon.coolchat.activity.phone;

import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;

/**
 * The phone bound to the account (opened from the "me" page when there is one), with the way to
 * bind another number through SendSmsActivity.
 */
public class ReBindActivity extends BaseActivity {

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private TextView phoneTv;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebind;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        phoneTv = findViewById(R.id.tv_bound_phone);
        topBarTitleTv.setText(R.string.screen_bind_phone_title);
        // A missing account and a null phone both show an empty number in the text, not "null".
        String phone = MyApplication.getBroadcaster() == null ? "" : MyApplication.getBroadcaster().getPhone();
        phoneTv.setText(getString(R.string.screen_bound_phone, phone == null ? "" : phone));
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
        findViewById(R.id.btn_change_phone).setOnClickListener(v -> {
            // This screen closes, so coming back from SendSmsActivity skips a page that shows the
            // old number.
            startActivityWithExtra(SendSmsActivity.class, "bind");
            finish();
        });
    }

    @Override
    protected void releaseResources() {

    }
}
