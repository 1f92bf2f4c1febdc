/*
 * Keeps one process-wide list of LoginStateListeners and runs two background requests against the
 * server. login posts the sign-in form; when the JSON result is 1 it saves the account through
 * SaveLoginInfo and then notifies the listeners. getWebAppString fetches the school's web apps and
 * stores each one in the collections table. Network work runs in doInBackground, while the
 * listeners are called from onPostExecute, on the UI thread.
 */
package com.gartetor.school;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belvoro.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Signs in against the server and tells the LoginStateListeners (the LoginService binder shares this list). */
public class LoginHelper {

	private static final String TAG = "LoginHelper";
	private static LoginHelper instance;

	/**
	 * add skips duplicates. Listeners are looped over through copy(), so a listener that removes
	 * itself during a callback does not break the loop.
	 */
	private final List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();

	public static synchronized LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public void addLoginStateListener(LoginStateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLoginStateListener(LoginStateListener listener) {
		listeners.remove(listener);
	}

	/** Signs in; listeners get loginStart, then loginFinish and updateUI, or loginError. */
	public void login(Context context, String username, final String password, final int schoolId) {
		final Context ctx = context.getApplicationContext();
		// The username and password are URI-encoded, so characters such as & or = in a password
		// cannot split the form's fields.
		final String form = String.format(WebInterfaces.LOGIN_FORM, Uri.encode(username), Uri.encode(password), schoolId);
		for (LoginStateListener l : copy()) {
			l.loginStart(SaveLoginInfo.LOGIN_ONLINE);
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetUtil.postString(WebInterfaces.URL_LOGIN, form);
			}

			@Override
			protected void onPostExecute(String body) {
				// A null body or unparsable JSON keeps the loading_failed text. A JSON body whose
				// result is not 1 replaces it with its msg field, if it has one.
				String msg = ctx.getString(R.string.loading_failed);
				if (body != null) {
					try {
						JSONObject json = new JSONObject(body);
						if (json.optInt("result") == 1) {
							// The server's username and schoolid override what was typed; schoolid
							// falls back to the typed id, areaid to -1 and avatar to null. Every
							// listener gets loginFinish before any gets updateUI.
							SaveLoginInfo.saveLoginInfo(ctx, SaveLoginInfo.LOGIN_ONLINE, json.getString("username"), password,
									json.optString("name"), json.optInt("schoolid", schoolId), json.optInt("areaid", -1),
									json.optString("avatar", null));
							for (LoginStateListener l : copy()) {
								l.loginFinish(SaveLoginInfo.LOGIN_ONLINE);
							}
							for (LoginStateListener l : copy()) {
								l.updateUI(SaveLoginInfo.LOGIN_ONLINE);
							}
							return;
						}
						msg = json.optString("msg", msg);
					} catch (JSONException e) {
						L.e(TAG, "login: " + e);
					}
				}
				for (LoginStateListener l : copy()) {
					l.loginError(SaveLoginInfo.LOGIN_ONLINE, msg);
				}
			}
		}.execute();
	}

	/** Loads the web apps (channels) of the school and user into the collections table, then tells updateUI. */
	public void getWebAppString(int areaId, final int schoolId, final String username, Context context) {
		final Context ctx = context.getApplicationContext();
		final String url = String.format(WebInterfaces.URL_WEBAPPS, areaId, schoolId, Uri.encode(username));
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				String body = NetUtil.getString(url);
				if (body == null) {
					return false;
				}
				try {
					JSONObject json = new JSONObject(body);
					// Any failure returns false and skips updateUI. Rows inserted before a
					// JSONException stay in the table.
					if (json.optInt("result") != 1) {
						return false;
					}
					JSONArray list = json.getJSONArray("list");
					SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(ctx);
					for (int i = 0; i < list.length(); i++) {
						dao.insertOrUpdate(RssCollectionsInfo.fromJson(list.getJSONObject(i), username, schoolId));
					}
					return true;
				} catch (JSONException e) {
					L.e(TAG, "getWebAppString: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean stored) {
				if (stored) {
					for (LoginStateListener l : copy()) {
						l.updateUI(SaveLoginInfo.getMode(ctx));
					}
				}
			}
		}.execute();
	}

	private List<LoginStateListener> copy() {
		return new ArrayList<LoginStateListener>(listeners);
	}
}
