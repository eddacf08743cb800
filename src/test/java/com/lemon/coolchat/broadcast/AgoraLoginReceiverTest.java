package com.lemon.coolchat.broadcast;

import android.app.Application;
import android.content.Intent;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.signal.AgoraSignalManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The "agora.login" action logs RTM in again with the stored account and token. */
public class AgoraLoginReceiverTest extends AppTestBase {

    @Test
    public void theLoginActionLogsRtmInAgain() {
        Application app = RuntimeEnvironment.getApplication();
        signInToMainScreen();
        waitFor(() -> AgoraSignalManager.getInstance().isOnline());
        AgoraSignalManager.getInstance().logout();
        waitFor(() -> !AgoraSignalManager.getInstance().isOnline());

        app.sendBroadcast(new Intent("com.miumiu.yizhiliao.agora.login").setPackage(app.getPackageName()));
        waitFor(() -> AgoraSignalManager.getInstance().isOnline());
    }
}
