package com.gartetor.message.push;

import android.content.Context;
import android.content.Intent;

import com.gartetor.ui.MainActivity;
import com.gartetor.util.L;

/** What the app does with push messages: a tapped notification opens the app's main screen. */
public class PushMessageListener {

	public void onNotificationClicked(Context context, String customContent) {
		L.i("PushMessageListener", "notification clicked: " + customContent);
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
