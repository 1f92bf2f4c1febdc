/*
 * Runs one path request. onPreExecute and onPostExecute forward to the listener on the UI thread.
 * doInBackground fetches JSON for the ssid in params[0], requires result == 1, stores pdzUrl
 * through the DAO and returns it. Any fetch, JSON or encoding failure yields null.
 */
package com.gartetor.logic;

import android.os.AsyncTask;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Asks the path server for a book's current download address (by ssid), saves it and gives it to the listener (null on failure). */
public class RequestBookPathTask extends AsyncTask<String, Void, String> {

	private static final String TAG = RequestBookPathTask.class.getSimpleName();

	private AsyncTaskListener listener;
	/**
	 * Must be set before execute, because a successful request calls it without a null check.
	 */
	private SqliteBookDownloadAssistDao bookDownloadAssistDao;

	public void setTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	public void setBookDownloadAssistDao(SqliteBookDownloadAssistDao bookDownloadAssistDao) {
		this.bookDownloadAssistDao = bookDownloadAssistDao;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String ssid = params[0];
		try {
			String body = NetUtil.getString(String.format(WebInterfaces.URL_PATH_REQUEST_BY_SSID,
					URLEncoder.encode(ssid, "UTF-8")));
			if (body == null) {
				return null;
			}
			JSONObject json = new JSONObject(body);
			// optInt gives 0 when "result" is missing, so a body without it counts as a failure
			// and its msg is logged.
			if (json.optInt("result") != 1) {
				L.e(TAG, "path request " + ssid + ": " + json.optString("msg"));
				return null;
			}
			String pdzUrl = json.getString("pdzUrl");
			// The address is saved before returning, so the DAO holds it by the time the listener
			// hears it.
			bookDownloadAssistDao.insertOrUpdate(ssid, pdzUrl);
			return pdzUrl;
		} catch (JSONException e) {
			L.e(TAG, "path request " + ssid + ": " + e);
		} catch (UnsupportedEncodingException e) {
			L.e(TAG, "path request " + ssid + ": " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String pdzUrl) {
		if (listener != null) {
			listener.onPostExecute(pdzUrl);
		}
	}
}
