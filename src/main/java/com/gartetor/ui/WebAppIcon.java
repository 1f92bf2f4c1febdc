/*
 * Parses the JSON a page sends to ask for a custom menu button and keeps its show flag, icon URL,
 * name and JavaScript option. loadIconImage downloads and decodes the icon on a new thread and
 * calls the callback only when a bitmap results.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.gartetor.util.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/** The custom menu a page asks for (CLIENT_CUSTOM_MENU): {"show":1,"iconUrl":"..","menuName":"..","jsOption":".."}. */
public class WebAppIcon {

	private static final String TAG = WebAppIcon.class.getSimpleName();

	private int show;
	private String iconUrl;
	private String menuName;
	private String jsOption;

	public static WebAppIcon fromJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			WebAppIcon icon = new WebAppIcon();
			// show defaults to 1 when the key is missing.
			icon.show = jo.optInt("show", 1);
			icon.iconUrl = jo.optString("iconUrl", null);
			// An empty iconUrl is turned into null, so callers only need to test for null.
			if (TextUtils.isEmpty(icon.iconUrl)) {
				icon.iconUrl = null;
			}
			icon.menuName = jo.optString("menuName");
			icon.jsOption = jo.optString("jsOption");
			return icon;
		} catch (JSONException e) {
			L.e(TAG, "bad menu json: " + json);
			// Invalid JSON returns null instead of an object.
			return null;
		}
	}

	public int getShow() {
		return show;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getJsOption() {
		return jsOption;
	}

	/** Downloads the icon on a background thread and hands it to the callback when it could be decoded. */
	public void loadIconImage(final WebAppIconCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null iconUrl throws MalformedURLException, which is caught and logged
					// below.
					InputStream in = new URL(iconUrl).openStream();
					try {
						Bitmap image = BitmapFactory.decodeStream(in);
						if (image != null) {
							// The callback runs on this background thread, not the UI thread.
							callback.afterLoadIcon(image);
						}
					} finally {
						// The stream is closed whether or not decoding produced a bitmap.
						in.close();
					}
				} catch (Exception e) {
					L.e(TAG, "icon not loaded: " + iconUrl + ", " + e);
				}
			}
		}).start();
	}
}
