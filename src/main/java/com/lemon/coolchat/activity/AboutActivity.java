/*
 * Shows the about screen. Before setup it applies the language stored under "language" in
 * preferences. It then fills in the title and a fixed version label and closes the page from the
 * back arrow or the back key.
 */
package com.lemon.coolchat.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.PrefsStore;

/**
 * 描述:关于界面
 * com.lemon.coolchat.activity
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.vername)
    TextView vername;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void preInit() {
        CommonUtils.setLanguage(PrefsStore.getInstance().getIntOrZero("language"));
    }

    @Override
    protected void initListeners() {
        //设置标题
        topBarTitleTv.setText(getResources().getString(R.string.activity_about_title));

        //点击返回
        topBarBackImg.setOnClickListener(view -> closePage());
        // The version label is a literal string, so it does not follow the app's build version and
        // must be edited by hand.
        vername.setText("V1.3.3");
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
    }



    /**
     * Closes the screen.
     */
    private void closePage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, so closePage calls finish a second time.
        closePage();
    }

    @Override
    protected void releaseResources() {

    }

}
