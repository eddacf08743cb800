/*
 * Ends the session on a token broadcast in a fixed order. It clears the stored preferences first,
 * then finishes open activities and signs out of Agora and Facebook. Only after that does it start
 * ConvertActivity.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.PrefsStore;

/**
 * 登陆凭证过期后，重新登陆
 * 先清楚PrefsStore，MyApplication.getInstance().finishAllActivities(); 关闭所有的正在进行的活动，跳转登录界面，清除数据
 */
public class ReLoginBroadcaster extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read before the action check, but used only for the toast inside it.
		String intend_data = intent.getStringExtra("intend_data");
		if ("com.miumiu.yizhiliao.token".equals(action)) {
			PrefsStore.getInstance().clearAll();
			Intent launcherIntent = new Intent(context, ConvertActivity.class);
			MyApplication.getInstance().finishAllActivities();
			Toast.makeText(context, intend_data, Toast.LENGTH_SHORT).show();
			//退出声网
			AgoraSignalManager.getInstance().logout();
			//清除facebook登录信息
			try {
				//退出登录
				LoginManager.getInstance().logOut();
				//清除其他信息
				AccessToken.setCurrentAccessToken(null);
			} catch (Exception e) {
				// A failed Facebook sign-out is only printed, so the jump to ConvertActivity still
				// happens.
				e.printStackTrace();
			}
			// NEW_TASK lets a receiver context start an activity. CLEAR_TOP drops activities above
			// an existing ConvertActivity in its task.
			launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(launcherIntent);
		}
	}
}
