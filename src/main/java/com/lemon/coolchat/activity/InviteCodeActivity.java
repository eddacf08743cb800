package com.lemon.coolchat.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entering an invite code activates the account (the "me" page shows the row only while the own
 * account is not activated). The server answers with the own account, which is cached, so the
 * row is gone when the "me" page resumes.
 */
public class InviteCodeActivity extends BaseActivity {

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private EditText codeEdit;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        codeEdit = findViewById(R.id.et_invite_code);
        topBarTitleTv.setText(R.string.screen_invite_code_title);
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
        findViewById(R.id.btn_invite_code_submit).setOnClickListener(v -> submit());
    }

    /**
     * Sends the trimmed code. A blank entry does nothing and shows no message.
     */
    private void submit() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss this dialog first, so every outcome closes it.
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().post(ApiUrls.inviteCodeUrl, body.toString(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissLoading();
                BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0) {
                    // A result of 0 without data still counts as success, but the cached own
                    // account stays as it was, so the "me" page keeps showing the row.
                    if (result.getData() != null) {
                        MyApplication.saveBroadcaster(result.getData());
                    }
                    showMessage(getString(R.string.setting_success));
                    // The screen closes only on success. On an error it stays open so the code can
                    // be corrected.
                    finish();
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    showMessage(result.getMessage());
                } else {
                    showMessage(getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.network_error));
            }
        });
    }

    @Override
    protected void releaseResources() {

    }
}
