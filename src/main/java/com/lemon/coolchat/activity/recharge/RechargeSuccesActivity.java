package com.lemon.coolchat.activity.recharge;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;

/**
 * Shown by AccountActivity once a purchase is credited: the success notice and a button that
 * closes it.
 */
public class RechargeSuccesActivity extends BaseActivity {

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_success;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
    }

    @Override
    protected void initListeners() {
        // Nothing is returned to AccountActivity; closing just goes back to the screen below.
        findViewById(R.id.btn_recharge_ok).setOnClickListener(v -> finish());
    }

    @Override
    protected void releaseResources() {

    }
}
