// Stands in for the XG push receiver (com.qq.xg.receiver.MessageReceiver): hands a clicked notification's
// custom content to the push listener kept by PushMessageManager.
package com.qq.xg.receiver;

import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		PushMessageListener listener = PushMessageManager.getInstance().getListener();
		if (listener != null) {
			listener.onNotificationClicked(context, message.getCustomContent());
		}
	}
}
