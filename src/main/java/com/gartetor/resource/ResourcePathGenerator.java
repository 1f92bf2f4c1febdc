package com.gartetor.resource;

import android.os.Environment;

import java.io.File;

/** Where the app keeps its pictures on external storage: <storage>/Changli/<kind>/<id>.png. */
public class ResourcePathGenerator {

	/** A subscription's cover picture. */
	public static String getLocalImagePathById(String id) {
		return path("images", id);
	}

	/** A web-app site's cover picture. */
	public static String getLocalSiteCoverPath(String siteId) {
		return path("sitecovers", siteId);
	}

	/** A book/journal/newspaper/video cover. */
	public static String getLocalResourceCoverPath(String id) {
		return path("covers", id);
	}

	/** The file's path (its folder made), or null when there is no id. */
	private static String path(String kind, String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Changli/" + kind);
		dir.mkdirs();
		return new File(dir, id + ".png").getPath();
	}
}
