// Stands in for the app's WeChat client (com.gartetor.weixin.WxClientApi): there is no WeChat here, so a share is
// recorded (the last one, see getLastShare()) and logged instead of sent.
package com.gartetor.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.gartetor.util.L;

public class WxClientApi {

	private static WxClientApi instance;

	private Bundle lastShare;

	private WxClientApi() {
	}

	public static synchronized WxClientApi getInstance(Context context) {
		if (instance == null) {
			instance = new WxClientApi();
		}
		return instance;
	}

	/** isFriends: true = to WeChat moments (朋友圈), false = to a WeChat friend. */
	public void sendWebPage(String url, String title, Bitmap thumb, String description, boolean isFriends) {
		Bundle share = new Bundle();
		share.putString("url", url);
		share.putString("title", title);
		share.putParcelable("thumb", thumb);
		share.putString("description", description);
		share.putBoolean("isFriends", isFriends);
		lastShare = share;
		L.i("WxClientApi", "share web page " + url + " (" + title + ") to " + (isFriends ? "moments" : "a friend"));
	}

	public Bundle getLastShare() {
		return lastShare;
	}
}
