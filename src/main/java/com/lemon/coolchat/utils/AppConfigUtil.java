/*
 * Loads remote app configuration and uses it to start the Facebook, AppsFlyer, Adjust and
 * RongCloud integrations, set purchase revenue scales and store support contacts. fetchConfig
 * requests the config; a valid response is applied and then cached as raw JSON under "app_config",
 * while a failed request or unusable response falls back to that cache. Message 299 reaches the
 * Handler either from applyConfig (for Facebook, from its init callback) or from the fallback when
 * no cached config can be applied.
 */
package com.lemon.coolchat.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.ConfigResult;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

public class AppConfigUtil {

    /**
     * Falls back to the last config saved under "app_config". When there is no cache or it does
     * not parse, the launcher is told the config is done (299) so that sign-in is still reached.
     */
    private void applyCachedConfig(Handler handler) {
        String jsonInfo = CacheUtil.getString("app_config");
        if (!TextUtils.isEmpty(jsonInfo)) {
            ConfigResult result = JsonUtils.fromJson(jsonInfo, ConfigResult.class);
            if (result != null && result.getResult() == 0&&result.getData()!=null&&result.getData().getConfig()!=null){
                applyConfig(result.getData().getConfig(),handler);
                return;
            }
        }
        handler.sendEmptyMessage(299);
    }

    /**
     * Starts the request and returns at once; every outcome is handled later inside the
     * HttpCallback below.
     */
    public void fetchConfig(Handler handler){
        ApiClient.getInstance().getAppConfig(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                // A network failure reuses the last saved config, so a device that is offline at
                // launch still gets the keys it fetched before.
                applyCachedConfig(handler);
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.logError("AppConfigUtil:",result);
                ConfigResult configResult = JsonUtils.fromJson(result,ConfigResult.class);
                if(configResult!=null&&configResult.getResult()==0&&configResult.getData()!=null&&configResult.getData().getConfig()!=null) {
                    ConfigResult.DataBean.ConfigBean config = configResult.getData().getConfig();
                    applyConfig(config, handler);
                    // The response is cached only after it passed the check above and was applied,
                    // so "app_config" only ever holds a response that met that check.
                    CacheUtil.put("app_config", result, 0);
                }else {
                    applyCachedConfig(handler);
                }
            }
        });
    }

    /**
     * Each setting is acted on only when present and non-empty, so absent fields keep whatever the
     * application already had. Only the Facebook branch decides when 299 is sent.
     */
    private void applyConfig(ConfigResult.DataBean.ConfigBean config,Handler handler) {
        // With no Facebook id, 299 goes out immediately and launch does not wait on any SDK.
        if(config.getFacebook_app_id()!=null&&!TextUtils.isEmpty(config.getFacebook_app_id())){
            MyApplication.getInstance().initFacebook(config.getFacebook_app_id(),new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    // With an app id, the handler gets message 299 after Facebook finishes initializing.
                    handler.sendEmptyMessage(299);
                }
            });
        }else {
            handler.sendEmptyMessage(299);
        }

        if(config.getAppsFlyerKey()!=null&&!TextUtils.isEmpty(config.getAppsFlyerKey())){
            MyApplication.getInstance().initAppsFlyer(config.getAppsFlyerKey());
        }

        if(config.getAdjustToken()!=null&&!TextUtils.isEmpty(config.getAdjustToken())){
            MyApplication.getInstance().initAdjust(config.getAdjustToken());
        }

        if(config.getRongcloun_app_id()!=null&&!TextUtils.isEmpty(config.getRongcloun_app_id())){
            MyApplication.getInstance().initRongCloud(config.getRongcloun_app_id());
        }

        // Parsed as a float, so "0.5" gives 0.5. An unparsable value is logged and leaves
        // PurchaseTracker's current scale (0.41 for Facebook and 1 for AppsFlyer by default)
        // unchanged.
        if(config.getAf_scale()!=null&&!TextUtils.isEmpty(config.getAf_scale())){
            try {
                PurchaseTracker.getInstance().setAfScale(Float.parseFloat(config.getAf_scale()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if(config.getFb_scale()!=null&&!TextUtils.isEmpty(config.getFb_scale())){
            try {
                PurchaseTracker.getInstance().setFbScale(Float.parseFloat(config.getFb_scale()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The support contacts are static fields on MyApplication, and an empty value does not
        // clear a contact that was set earlier.
        if(config.getEmail()!=null&&!TextUtils.isEmpty(config.getEmail())){
            MyApplication.supportEmail = config.getEmail();
        }
        if(config.getWhatsapp()!=null&&!TextUtils.isEmpty(config.getWhatsapp())){
            MyApplication.supportPhone = config.getWhatsapp();
        }
    }


}
