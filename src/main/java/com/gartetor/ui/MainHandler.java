/*
 * Looks at the intent the host activity was started with. Only the WeChat "go RSS" action is
 * handled: the channel's stored collection is loaded by its "id" extra, converted to an
 * RssChannelInfo and opened in RssChannelContentActivity for a result. The host passes its results
 * to onActivityResult to learn whether they belong to that screen.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;

import com.belvoro.R;
import com.chaoxing.share.Constants;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.ToastManager;

/** Handles what the main screen was opened for: a channel shared through WeChat opens its content. */
public class MainHandler {
	/**
	 * The request code that marks a result as coming from the channel screen opened here.
	 */
	private static final int REQUEST_CODE_RSS_CHANNEL = 0x5301;

	private Activity activity;

	public MainHandler(Activity activity) {
		this.activity = activity;
	}

	public void getIntentData() {
		Intent intent = activity.getIntent();
		// Any other action, or no action at all, returns at once.
		if (!Constants.WxAction.WxGoRssAction.equals(intent.getAction())) {
			return;
		}
		RssCollectionsInfo collection = SqliteCollectionsDao.getInstance(activity.getApplicationContext())
				.get(intent.getStringExtra("id"));
		// An unknown or missing id finds no collection and shows a loading_failed toast.
		if (collection == null) {
			ToastManager.showTextToast(activity, R.string.loading_failed);
			return;
		}
		RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
		// The channel is marked with add state 2 before it is passed on.
		channelInfo.setAddState(2);
		Intent channel = new Intent(activity, RssChannelContentActivity.class);
		channel.putExtra("channelInfo", channelInfo);
		activity.startActivityForResult(channel, REQUEST_CODE_RSS_CHANNEL);
	}

	/** True when the result belongs to a screen this handler opened. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked; resultCode and data are ignored.
		return requestCode == REQUEST_CODE_RSS_CHANNEL;
	}
}
