/*
 * Turns a received broadcast into an onNoMoney call on the listener given to setListener. After
 * clearListener, broadcasts are ignored.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoEnouthMoneyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is not checked, so any non-null intent triggers the callback.
		if (intent != null&&listener!=null) {
				listener.onNoMoney();
		}
	}
	private NoMoneyListener listener;
	public void setListener(NoMoneyListener listener){
		this.listener=listener;
	}
	public void clearListener(){
		listener=null;
	}

	public interface NoMoneyListener {
		void onNoMoney();
	}

}
