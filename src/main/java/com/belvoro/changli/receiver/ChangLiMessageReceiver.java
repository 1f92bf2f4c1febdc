/*
 * When a notification is clicked, a push listener is registered through the push proxy if the
 * message manager has none, and then the click goes to the base receiver.
 */
package com.belvoro.changli.receiver;

import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.qq.xg.PushMessageManager;
import com.qq.xg.receiver.MessageReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

public class ChangLiMessageReceiver extends MessageReceiver {
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// This check runs before the super call so the base handling has a listener, and it uses
		// the application context rather than the short-lived receiver context.
		if (PushMessageManager.getInstance().getListener() == null) {
			PushProxy.getInstance().initPushService(
					context.getApplicationContext(),
					new PushMessageListener());
		}
		super.onNotifactionClickedResult(context, message);
	}
}
