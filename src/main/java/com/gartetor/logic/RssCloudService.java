/*
 * Bound service whose binder syncs subscriptions with the server on background threads and reports
 * on the main thread. updateSubscription fetches the cloud list and version. If the local version
 * is newer, it parks the list in the binder's conflict fields and asks the listeners;
 * updateSubscriptionConfict later saves or drops that parked list. Saving replaces the local
 * subscriptions and records the cloud version. Listeners hear onUpdateDone after each sync that
 * ends without a pending conflict, while deleteSubscription only tells the server.
 */
package com.gartetor.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Keeps the signed-in user's subscriptions in step with the cloud (the subscriptions server). */
public class RssCloudService extends Service {

	public static final String ACTION = "com.gartetor.logic.RssCloudService";
	private static final String TAG = RssCloudService.class.getSimpleName();

	private final RssCloudBinder binder = new RssCloudBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public interface RssCloudListener {
		void onUpdateSubscriptonConflict();

		void onUpdateDone();
	}

	public class RssCloudBinder extends Binder {

		/**
		 * The notify helpers read this list on the main thread and iterate over a copy, so a
		 * listener may remove itself during a callback.
		 */
		private final List<RssCloudListener> listeners = new ArrayList<RssCloudListener>();
		/**
		 * The conflict fields are written only on the main thread by conflict() and are consumed
		 * once by updateSubscriptionConfict.
		 */
		private String conflictUsername;
		private int conflictSchoolId;
		private long conflictVersion;
		private List<RssCollectionsInfo> conflictList;

		public void addRssCloudListener(RssCloudListener listener) {
			listeners.add(listener);
		}

		public void removeRssClouListener(RssCloudListener listener) {
			listeners.remove(listener);
		}

		/**
		 * Fetches the user's subscriptions (online sign-in only). If the local version is newer than the cloud's,
		 * the listeners are asked (onUpdateSubscriptonConflict); else the cloud's list becomes the user's subscriptions.
		 */
		public void updateSubscription() {
			final Context context = RssCloudService.this;
			if (SaveLoginInfo.getMode(context) != SaveLoginInfo.LOGIN_ONLINE) {
				return;
			}
			final String username = SaveLoginInfo.getUsername(context);
			final int schoolId = SaveLoginInfo.getSchoolId(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
					// -1 marks a failed fetch. It changes only after the whole list has parsed and
					// "version" was read, so a partly parsed list is never saved.
					long version = -1;
					try {
						String body = NetUtil.getString(String.format(WebInterfaces.URL_SUBSCRIPTIONS,
								URLEncoder.encode(username, "UTF-8"), schoolId));
						if (body != null) {
							JSONObject json = new JSONObject(body);
							if (json.optInt("result") == 1) {
								JSONArray array = json.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									list.add(RssCollectionsInfo.fromJson(array.getJSONObject(i), username, schoolId));
								}
								version = json.getLong("version");
							}
						}
					} catch (JSONException e) {
						L.e(TAG, "updateSubscription: " + e);
					} catch (UnsupportedEncodingException e) {
						L.e(TAG, "updateSubscription: " + e);
					}
					// A failed fetch still ends in notifyDone, but a conflict returns early, so
					// onUpdateDone waits until the conflict is answered. For example, local 5 and
					// cloud 4 gives a conflict, while local 4 and cloud 4 saves the cloud list.
					if (version < 0) {
						L.e(TAG, "updateSubscription failed, local subscriptions kept");
					} else if (RssSharedData.getSubscriptionVersionCode(context, username, schoolId) > version) {
						conflict(username, schoolId, version, list);
						return;
					} else {
						save(username, schoolId, version, list);
					}
					notifyDone();
				}
			}).start();
		}

		/** Answers a conflict: true takes the cloud's list, false keeps the local one. */
		public void updateSubscriptionConfict(final boolean useCloud) {
			final String username = conflictUsername;
			final int schoolId = conflictSchoolId;
			final long version = conflictVersion;
			final List<RssCollectionsInfo> list = conflictList;
			// Cleared at once, so a second answer to the same conflict finds null and does
			// nothing.
			conflictList = null;
			if (list == null) {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (useCloud) {
						// false leaves the local list and version untouched, yet the listeners
						// still get onUpdateDone.
						save(username, schoolId, version, list);
					}
					notifyDone();
				}
			}).start();
		}

		/** Tells the cloud that the user removed the subscription. */
		public void deleteSubscription(final String uuid, final int resourceType) {
			// The username is read now, on the caller's thread, not when the request runs.
			final String username = SaveLoginInfo.getUsername(RssCloudService.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String body = NetUtil.getString(String.format(WebInterfaces.URL_DELETE_SUBSCRIPTION,
								URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(uuid, "UTF-8")));
						L.i(TAG, "deleteSubscription " + uuid + " (type " + resourceType + "): " + body);
					} catch (UnsupportedEncodingException e) {
						L.e(TAG, "deleteSubscription: " + e);
					}
				}
			}).start();
		}

		/**
		 * The cloud version is stored with the list, so the next sync compares against the list
		 * just saved.
		 */
		private void save(String username, int schoolId, long version, List<RssCollectionsInfo> list) {
			SqliteCollectionsDao.getInstance(RssCloudService.this).replaceSubscriptions(username, schoolId, list);
			RssSharedData.setSubscriptionVersionCode(RssCloudService.this, username, schoolId, version);
		}

		private void conflict(final String username, final int schoolId, final long version,
				final List<RssCollectionsInfo> list) {
			// Posted so that the conflict fields and the listeners are touched only on the main
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					conflictUsername = username;
					conflictSchoolId = schoolId;
					conflictVersion = version;
					conflictList = list;
					for (RssCloudListener listener : new ArrayList<RssCloudListener>(listeners)) {
						listener.onUpdateSubscriptonConflict();
					}
				}
			});
		}

		private void notifyDone() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (RssCloudListener listener : new ArrayList<RssCloudListener>(listeners)) {
						listener.onUpdateDone();
					}
				}
			});
		}
	}
}
