package com.gartetor.push;

import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.gartetor.school.SaveLoginInfo;
import com.qq.xg.PushMessageManager;

/** The app's door to the XG push service: starts it and registers the signed-in account with it. */
public class PushProxy {
	private static PushProxy instance;

	public static synchronized PushProxy getInstance() {
		if (instance == null) {
			instance = new PushProxy();
		}
		return instance;
	}

	public void initPushService(Context context, PushMessageListener listener) {
		PushMessageManager.getInstance().setListener(listener);
		addClient(context);
	}

	/** Registers this device for the current user ("guest" when nobody is signed in). */
	public void addClient(Context context) {
		PushMessageManager.getInstance().registerPush(context.getApplicationContext(), SaveLoginInfo.getUsername(context));
	}
}
