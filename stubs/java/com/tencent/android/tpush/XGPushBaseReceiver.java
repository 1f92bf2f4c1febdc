// Stands in for Tencent XG push SDK's receiver base (com.tencent.android.tpush.XGPushBaseReceiver): turns the
// notification-click broadcast (action com.tencent.android.tpush.action.FEEDBACK, extras "title", "content",
// "custom_content") into onNotifactionClickedResult.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_FEEDBACK.equals(intent.getAction())) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
		}
	}

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
