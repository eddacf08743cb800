package com.lemon.coolchat.server;

import android.net.Uri;

import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.entity.RongYunBean;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * A single shared instance, reached through InstanceHolder.getInstance().
 */
public class RongCloudManager {

    public static class InstanceHolder {
        static RongCloudManager instance = new RongCloudManager();
        public static RongCloudManager getInstance() {
            return instance;
        }
    }

    /**
     * Reconnects Agora if it is offline, then acts on the RongCloud status. Signed-out, connecting
     * and blocked states never reconnect here.
     */
    public void checkConnection() {
        if (!AgoraSignalManager.getInstance().isOnline()) {
            AgoraSignalManager.getInstance().loginWithStoredCredentials();
            LogUtils.logError("MessageService", "Agora 不在线，重连");
        }
        LogUtils.logError("MessageService", "Agora 在线 融云Status" + RongIMClient.getInstance().getCurrentConnectionStatus().getMessage());
        switch (RongIMClient.getInstance().getCurrentConnectionStatus()) {
            case CONNECTED:
                // Connected but with no current user set: connectRongCloud returns early because
                // the status is CONNECTED, so the user is not filled in.
                if (MessageManager.getCurrentUser() == null) {
                    connectRongCloud();
                }
                break;
            case CONNECTING:
                break;
            case TOKEN_INCORRECT://Token 无效
                if (MyApplication.getBroadcaster() != null) {
                    refreshToken();
                }
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://账号被踢
            case CONN_USER_BLOCKED:
                MessageManager.notifyUserChanged();
                break;
            case SIGN_OUT:
                break;
            default:
                connectRongCloud();
        }
    }

    public void refreshToken() {
        LogUtils.logError("MessageService", "重新获取 getRongyunToken");
        if (MyApplication.getBroadcaster() == null) { return; }
        // Null nickname or portrait is sent as an empty string.
        String nickname = MyApplication.getBroadcaster().getNickname() != null ? MyApplication.getBroadcaster().getNickname() : "";
        String portrait = MyApplication.getBroadcaster().getPortrait() != null ? MyApplication.getBroadcaster().getPortrait() : "";
        ApiClient.getInstance().fetchRongToken(nickname, portrait, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.logError("MessageService", "RongyunToken===》" + response);
                RongYunBean bean = JsonUtils.fromJson(response, RongYunBean.class);
                if (bean != null) {
                    if (bean.getResult() == 0) {
                        if (bean.getData() != null) {
                            // The token is stored before connecting, since connectRongCloud reads
                            // it from prefs.
                            PrefsStore.getInstance().putString("RCtoken", bean.getData().getToken());
                            connectRongCloud();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> data) {
            }
        });
    }

    private void connectRongCloud() {
        String token = PrefsStore.getInstance().getString("RCtoken");

        // An already-connected client is left alone so it is not connected twice.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return;
        }
        MessageManager.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtils.logError("rong uid", userId);
                String portrait = MyApplication.getBroadcaster().getPortrait();
                UserInfo userInfo = new UserInfo(
                        userId,
                        MyApplication.getBroadcaster().getNickname(),
                        portrait != null ? Uri.parse(portrait) : null);
                LogUtils.logError("MessageService", "rongconnect connect onSuccess");
                MessageManager.setCurrentUser(userInfo);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                // An invalid token triggers a token refresh, which reconnects if it succeeds;
                // other errors are only logged.
                if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
                    RongCloudManager.this.refreshToken();
                }
                LogUtils.logError("MessageService", "融云连接失败 当前状态" + errorCode.getValue());
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }
}
