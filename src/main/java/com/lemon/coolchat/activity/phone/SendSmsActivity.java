package com.lemon.coolchat.activity.phone;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the account with a code sent by SMS. "intend_data" names the mode; the
 * only one started is "bind" (from the "me" page when no phone is bound, and from ReBindActivity).
 * The server answers the bind with the own account, which is cached with its new phone.
 */
public class SendSmsActivity extends BaseActivity {

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private EditText phoneEdit;
    private EditText codeEdit;
    private String mode;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_sms;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_sms_code);
        mode = getIntent().getStringExtra("intend_data");
        // Any other mode passes through unchanged as the SMS "type". Only a missing or empty one
        // becomes bind.
        if (TextUtils.isEmpty(mode)) {
            mode = "bind";
        }
        topBarTitleTv.setText(R.string.screen_bind_phone_title);
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
        findViewById(R.id.btn_send_sms).setOnClickListener(v -> sendCode());
        findViewById(R.id.btn_bind_phone).setOnClickListener(v -> bind());
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        // An empty number sends nothing and shows no message.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        DialogUtils.showDefaultLoading(this);
        // The mode goes with the code request only; the bind request below does not carry it.
        ApiClient.getInstance().post(ApiUrls.sendSmsUrl, body("phone", phone, "type", mode), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissLoading();
                BaseResult result = JsonUtils.fromJson(response, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    showMessage(getString(R.string.screen_sms_sent));
                } else {
                    showError(result);
                }
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.network_error));
            }
        });
    }

    private void bind() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Both fields are required. If either is empty, nothing is sent and no message is shown.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            return;
        }
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().post(ApiUrls.bindPhoneUrl, body("phone", phone, "code", code), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissLoading();
                BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0) {
                    // A success with no account data still reports success but leaves the cache as
                    // it was.
                    if (result.getData() != null) {
                        MyApplication.saveBroadcaster(result.getData());
                    }
                    showMessage(getString(R.string.setting_success));
                    // The screen closes only on success; after an error the entered fields stay
                    // for another try.
                    finish();
                } else {
                    showError(result);
                }
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.network_error));
            }
        });
    }

    private void showError(BaseResult result) {
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            showMessage(result.getMessage());
        } else {
            showMessage(getString(R.string.network_error));
        }
    }

    /**
     * Arguments are read in pairs. body("phone", "1", "code", "2") gives {"phone":"1","code":"2"}.
     * A trailing key without a value is dropped, and a repeated key keeps its last value.
     */
    private static String body(String... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                body.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    protected void releaseResources() {

    }
}
