// Stands in for the WeChat SDK entry (com.gartetor.weixin.WXEntryActivity2, base of <package>.wxapi.WXEntryActivity):
// when WeChat opens the app from a shared message, the message's "extInfo" (the share's URL) goes to the app's
// <package>.wxapi.WxDataGetActivity, which opens what the share names; anything else is a reply to the app's
// own request and there is nothing to open.
package com.gartetor.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetor.util.L;

public class WXEntryActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String extInfo = getIntent().getStringExtra("extInfo");
		L.i("WXEntryActivity2", "WeChat callback, extInfo=" + extInfo);
		if (extInfo != null) {
			Intent intent = new Intent();
			intent.setClassName(this, getPackageName() + ".wxapi.WxDataGetActivity");
			intent.putExtra("extInfo", extInfo);
			startActivity(intent);
		}
		finish();
	}
}
