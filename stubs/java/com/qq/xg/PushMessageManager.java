// Stands in for the XG push client (com.qq.xg.PushMessageManager): keeps the app's push listener and the
// account registered for push (there is no push server here).
package com.qq.xg;

import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.gartetor.util.L;

public class PushMessageManager {

	private static PushMessageManager instance;

	private PushMessageListener listener;
	private String account;

	public static synchronized PushMessageManager getInstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	public void setListener(PushMessageListener listener) {
		this.listener = listener;
	}

	public PushMessageListener getListener() {
		return listener;
	}

	public void registerPush(Context context, String account) {
		L.i("PushMessageManager", "register push account " + account);
		this.account = account;
	}

	public String getAccount() {
		return account;
	}
}
