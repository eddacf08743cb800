package com.lemon.coolchat.server;

import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.BlacklistUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

/**
 * Holds the eligibility result. Blacklisted or empty users end the chain here.
 */
class UserInfoCallback extends HttpCallback {
    final AibCallManager manager;
    final int isNew;

    UserInfoCallback(AibCallManager manager, int isNew) {
        this.manager = manager;
        this.isNew = isNew;
    }


    @Override
    public void onFailure(Map<String, ?> map) {
        LogUtils.logError(manager.tag, "失败" + map.toString());
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        LogUtils.logError(manager.tag, "user=" + response);
        BroadcasterInfoResult info = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
        if (info == null || info.getData() == null) return;
        if (BlacklistUtils.getInstance().isBlacklisted(info.getData().getUid())) return;

        // When isNew is not 1 and the deposit is below the broadcaster's charge, the call starts
        // with no channel request.
        if (isNew != 1 && MyApplication.getBroadcaster().getDeposit() < info.getData().getCharge()) {
            manager.startCall(isNew, null, info.getData());
        } else {
            ApiClient.getInstance().requestChannel(String.valueOf(info.getData().getUid()), new BroadcasterCallback(this, info));
        }
    }
}
