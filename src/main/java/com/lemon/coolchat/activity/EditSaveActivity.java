/*
 * Edits one text field of the broadcaster profile cached in MyApplication (nickname, intro or
 * domain, chosen by an int extra) and sends it to the account endpoint. initData reads the type
 * and starting text from the launching intent, adjusts the screen for intro editing, and fills the
 * editor through showFieldForType. A save tap trims the input, shows a loading dialog and posts
 * the JSON body from buildRequestBody. On result 0 the callback updates the cached profile, then
 * forwards the outcome to the handler as 101 (success) or 104 (error). onHandlerMessage dismisses
 * the dialog, shows the message and, on success, returns the trimmed text to the caller with
 * RESULT_OK.
 */
package com.lemon.coolchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.result.DataResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSaveActivity extends BaseActivity {

    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_right_tv)
    TextView topBarRightTv;
    @BindView(R.id.et_content)
    EditText contentEdit;
    @BindView(R.id.tv_save)
    TextView saveTv;
    @BindView(R.id.ly_edit)
    LinearLayout contentLayout;
    /**
     * Field being edited: 1 nickname, 2 intro, 30 domain. Any other value gets no title or hint,
     * and its request body is an empty JSON object.
     */
    private int type;
    /**
     * Starting text for the editor, taken from the launching intent.
     */
    private String initialText;

    @Override
    protected void preInit() {

    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarRightTv.setVisibility(View.VISIBLE);
        topBarRightTv.setText(R.string.done);
        topBarRightTv.setTextColor(ContextCompat.getColor(EditSaveActivity.this, R.color.common_white));
        // Defaults to 0 when the extra is absent, which matches no case in showFieldForType or
        // buildRequestBody.
        type = getIntent().getIntExtra("intend_data", 0);
        initialText = getIntent().getStringExtra("intent_message");
        if (type == 2) {//编辑个人简介

            // Intro is capped at 200 characters. The filter also applies to setText, and
            // showFieldForType runs afterwards, so a longer starting intro is cut to 200 as well.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

            // The edit area height becomes 80% of the screen width minus 50 px; on a 1080 px wide
            // screen that is 864 - 50 = 814 px.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            int width = ApplicationHelper.getInstance().screenWidth;
            int remainWidth = (int) (width * 0.8);
            int remainHeight = 50;
            layoutParams.height = remainWidth - remainHeight;
            // In intro mode the top-bar "done" text is the only save trigger; other types hide
            // that text and keep the bottom save button, so each type has exactly one visible way
            // to save.
            saveTv.setVisibility(View.GONE);
            showSoftKeyboard(contentEdit);

        } else {
            topBarRightTv.setVisibility(View.INVISIBLE);
        }
        // Called after the length filter is installed so the initial text passes through it.
        showFieldForType();
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Both save triggers run the same request flow; the back arrow closes without a result. Empty
     * or all-whitespace input does nothing and shows no message.
     */
    @OnClick({R.id.top_bar_right_tv, R.id.top_bar_back_img, R.id.tv_save})
    public void SaveOnClickListener(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // The trimmed text is captured here so the cached profile is updated with the same
                // value that buildRequestBody sends.
                final String text = contentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    DialogUtils.showDefaultLoading(EditSaveActivity.this);
                    ApiClient.getInstance().request(ApiUrls.accountBaseUrl(), buildRequestBody(), new HttpCallback() {
                        public void onSuccess(String data) {
                            // A reply that fails to parse yields null and falls through to the
                            // generic network error message.
                            BaseResult result = JsonUtils.fromJson(data, DataResult.class);
                            // Result 0 is success, and only then is the cached user updated.
                            // Results go through the handler, so dialog and view work happen in
                            // onHandlerMessage.
                            if (result != null && result.getResult() == 0) {
                                if (type == 30) {
                                    MyApplication.getBroadcaster().setDomain(text);
                                } else if (type == 2) {
                                    MyApplication.getBroadcaster().setIntro(text);
                                } else if (type == 1) {
                                    MyApplication.getBroadcaster().setNickname(text);
                                }
                                handler.obtainMessage(101, result.getMessage()).sendToTarget();
                            } else if (result != null && result.getMessage() != null) {
                                handler.obtainMessage(104, result.getMessage()).sendToTarget();
                            } else {
                                handler.obtainMessage(104, getString(R.string.network_error)).sendToTarget();
                            }
                        }

                        public void onFailure(Map<String, ?> map) {
                            handler.obtainMessage(104, getString(R.string.network_error)).sendToTarget();
                        }
                    });
                }

                break;


            case R.id.top_bar_right_tv:
                // Same request and result handling as the save button; this trigger is used when
                // editing the intro.
                String content = contentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    DialogUtils.showDefaultLoading(EditSaveActivity.this);
                    ApiClient.getInstance().request(ApiUrls.accountBaseUrl(), buildRequestBody(), new HttpCallback() {

                        @Override
                        public void onSuccess(String data) {
                            BaseResult result = JsonUtils.fromJson(data, DataResult.class);
                            if (result != null && result.getResult() == 0) {
                                if (type == 30) {
                                    MyApplication.getBroadcaster().setDomain(content);
                                } else if (type == 2) {
                                    MyApplication.getBroadcaster().setIntro(content);
                                } else if (type == 1) {
                                    MyApplication.getBroadcaster().setNickname(content);
                                }
                                handler.obtainMessage(101, result.getMessage()).sendToTarget();
                            } else if (result != null && result.getMessage() != null) {
                                handler.obtainMessage(104, result.getMessage()).sendToTarget();
                            } else {
                                handler.obtainMessage(104, getString(R.string.network_error)).sendToTarget();
                            }
                        }

                        @Override
                        public void onFailure(Map<String, ?> error) {
                            handler.obtainMessage(104, getString(R.string.network_error)).sendToTarget();
                        }
                    });
                }
                break;
            case R.id.top_bar_back_img:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no text.
                finishWithResult(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-key JSON object from the trimmed editor text, with the key chosen by type; for
     * example, type 1 and "Ann" give {"nickname":"Ann"}. For any other type the result is "{}". A
     * JSONException is only printed, and whatever was built is still returned.
     */
    private String buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == 1) {
                jsonObject.put("nickname", contentEdit.getText().toString().trim());
            } else if (type == 2) {
                jsonObject.put("intro", contentEdit.getText().toString().trim());
            } else if (type == 30) {
                jsonObject.put("domain", contentEdit.getText().toString().trim());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sets the title, hint and starting text for the current type, then moves the cursor to the
     * end of any non-empty text; for example, "Tom" puts it at index 3.
     */
    private void showFieldForType() {

        switch (type) {
            case 1://编辑名字
                topBarTitleTv.setText(R.string.edit_name);
                contentEdit.setHint(R.string.edit_name_hint);
                contentEdit.setText(initialText);
                break;
            case 2://编辑简介
                topBarTitleTv.setText(R.string.edit_intro);
                contentEdit.setHint(R.string.edit_intro_promp);
                contentEdit.setText(initialText);
                break;
            case 30:
                topBarTitleTv.setText(R.string.domain);
                contentEdit.setHint(R.string.domain);
                contentEdit.setText(initialText);
                break;
            default:
                break;
        }
        if (contentEdit != null && !TextUtils.isEmpty(contentEdit.getText().toString())) {
            contentEdit.setSelection(contentEdit.getText().length());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_save;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * true finishes with no result. false returns the trimmed editor text under "intend_data" with
     * RESULT_OK; that key carries an int on the way in and a String on the way out.
     */
    private void finishWithResult(boolean isBackFinish) {
        if (!isBackFinish) {
            Intent intent = new Intent();
            if (contentEdit != null && contentEdit.getText() != null) {
                intent.putExtra("intend_data", contentEdit.getText().toString().trim());
            } else {
                intent.putExtra("intend_data", "");
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // 104 dismisses the dialog and shows the error but keeps the screen open for another try;
        // 101 also finishes with the saved text.
        switch (msg.what) {
            case 104:
                DialogUtils.dismissLoading();
                showMessage((String) msg.obj);
                break;
            case 101:
                // Only a new nickname renames the chat user, with the text as saved (trimmed).
                if (type == 1 && !TextUtils.isEmpty(contentEdit.getText().toString()) && MessageManager.getCurrentUser() != null) {
                    MessageManager.getCurrentUser().setName(contentEdit.getText().toString().trim());
                }
                // The message is shown before finishing so it is raised while the activity is
                // still alive.
                DialogUtils.dismissLoading();
                showMessage((String) msg.obj);
                finishWithResult(false);
                break;
            default:
                break;
        }
    }
}
