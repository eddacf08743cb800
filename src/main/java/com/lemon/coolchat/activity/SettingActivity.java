package com.lemon.coolchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.PrefsStore;

/**
 * Settings, opened from the "me" page: About, the privacy policy, the app language and logout.
 */
public class SettingActivity extends BaseActivity {

    // "language" indexes (AppConstants.supportedLocales) of the items of screen_setting_languages.
    private static final int[] LANGUAGE_INDEXES = {3, 1, 2};

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private TextView languageTv;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        languageTv = findViewById(R.id.setting_language_tv);
        topBarTitleTv.setText(R.string.screen_setting_title);
        int selected = selectedLanguage();
        // With no stored choice the language row keeps the layout's text.
        if (selected >= 0) {
            languageTv.setText(getResources().getStringArray(R.array.screen_setting_languages)[selected]);
        }
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(v -> finish());
        findViewById(R.id.setting_about_layout).setOnClickListener(
                v -> startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.setting_privacy_layout).setOnClickListener(
                v -> startActivity(new Intent(this, AgreementWebActy.class)));
        findViewById(R.id.setting_language_layout).setOnClickListener(v -> chooseLanguage());
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is finished too, so no screen of the old session stays below.
                logout(SettingActivity.this);
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                finish();
            }
        });
    }

    /**
     * Position of the stored "language" in the choices, or -1 when none was chosen.
     */
    private int selectedLanguage() {
        // While "select_language" is true, no item is marked, whatever "language" holds.
        if (PrefsStore.getInstance().getBooleanTrue("select_language")) {
            return -1;
        }
        // A missing value reads as 0, which is in no entry, so it also gives -1.
        int language = PrefsStore.getInstance().getIntOrZero("language");
        for (int i = 0; i < LANGUAGE_INDEXES.length; i++) {
            if (LANGUAGE_INDEXES[i] == language) {
                return i;
            }
        }
        return -1;
    }

    private void chooseLanguage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.screen_setting_language)
                .setSingleChoiceItems(R.array.screen_setting_languages, selectedLanguage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // which is the item position; it is mapped to the stored index
                                // here.
                                CommonUtils.setLanguage(LANGUAGE_INDEXES[which]);
                                // The open screens are built again so that they show the new language.
                                if (MainActivity.instance != null) {
                                    // MainActivity stays below this screen, so it is rebuilt as
                                    // well; otherwise it would keep the old strings.
                                    MainActivity.instance.recreate();
                                }
                                recreate();
                            }
                        })
                .show();
    }

    @Override
    protected void releaseResources() {

    }
}
