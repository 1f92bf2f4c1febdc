package com.gartetor.logic;

import android.os.AsyncTask;

import com.gartetor.WebInterfaces;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.NetUtil;

import java.io.File;

/** Downloads a channel's cover. Params: site id, cover path, cover URL ("" = the server's cover of the site). */
public class ChannelNewCoverLoadTask extends AsyncTask<String, Void, Boolean> {

	private AsyncTaskListener listener;

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[2];
		if (url == null || url.length() == 0) {
			url = String.format(WebInterfaces.URL_SITE_COVER, params[0]);
		}
		File dest = new File(params[1]);
		return NetUtil.download(url, dest);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
}
