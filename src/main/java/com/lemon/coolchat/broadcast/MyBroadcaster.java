/*
 * On an account-forbid broadcast, opens DialogActivity and passes it the message text from the
 * intent.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lemon.coolchat.activity.DialogActivity;

/**
 *
 * 被禁封时接收的提醒消息
 *
 */

public class MyBroadcaster extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.miumiu.yizhiliao.account.forbid".equals(action)){
			//弹出这个提示页面，注意，因为发起这个广播的接受者不是在activity中，所以没有自己的栈
			//必须打上flag=FLAG_ACTIVITY_NEW_TASK
			String intend_data = intent.getStringExtra("intend_data");
			Intent dialogIntent = new Intent(context, DialogActivity.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The text is forwarded under the same key without checking, so a missing extra
			// reaches DialogActivity as null.
			dialogIntent.putExtra("intend_data", intend_data);
			context.startActivity(dialogIntent);
		}
	}
}
