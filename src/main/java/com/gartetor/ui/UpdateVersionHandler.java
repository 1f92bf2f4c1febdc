/*
 * Fetches the version answer on a worker thread. If its result is 1 and its versionCode beats the
 * installed one, the answer is posted to the main thread as pendingVersion. showPending then shows
 * a dialog once the handler is not paused and the activity is not finishing. The host calls
 * setPaused from its lifecycle, so an answer that arrives while it is paused is offered on resume.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvoro.R;
import com.gartetor.WebInterfaces;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server for the newest version and offers the update when it is newer than this app. */
public class UpdateVersionHandler {
	private static final String TAG = "UpdateVersionHandler";

	private final Activity activity;
	/**
	 * Bound to the main looper, so pendingVersion, paused and the dialog are only touched on the
	 * main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean paused;
	/**
	 * The newer-version answer still waiting to be shown; null once it is shown or when none
	 * exists.
	 */
	private JSONObject pendingVersion;

	public UpdateVersionHandler(Activity activity) {
		this.activity = activity;
	}

	public void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = NetUtil.getString(WebInterfaces.URL_VERSION);
				// A failed request ends the check silently.
				if (body == null) {
					return;
				}
				try {
					final JSONObject version = new JSONObject(body);
					// A missing versionCode throws JSONException and is logged as a bad answer; a
					// missing result reads as 0 and is ignored.
					if (version.optInt("result") == 1 && version.getInt("versionCode") > getVersionCode()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								pendingVersion = version;
								showPending();
							}
						});
					}
				} catch (JSONException e) {
					L.e(TAG, "bad version answer: " + body);
				}
			}
		}).start();
	}

	/** While paused no dialog is shown; a found update is offered on resuming. */
	public void setPaused(boolean paused) {
		this.paused = paused;
		// Resuming shows any update that arrived while paused.
		showPending();
	}

	private int getVersionCode() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any server versionCode above 0 count as newer.
			return 0;
		}
	}

	private void showPending() {
		if (pendingVersion == null || paused || activity.isFinishing()) {
			return;
		}
		final String url = pendingVersion.optString("url");
		String message = activity.getString(R.string.update_version_message, pendingVersion.optString("versionName"),
				pendingVersion.optString("desc"));
		// Cleared before the dialog is built, so one answer produces one dialog even if setPaused
		// is called again.
		pendingVersion = null;
		new AlertDialog.Builder(activity).setTitle(R.string.update_version_title).setMessage(message)
				.setPositiveButton(R.string.update_version_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the server's update URL in whatever app handles ACTION_VIEW for
						// it.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.update_version_later, null).show();
	}
}
