package com.gartetor.ui;

import android.graphics.Bitmap;

/** Told when a WebAppIcon's image has been downloaded (called on the download thread). */
public interface WebAppIconCallback {

	void afterLoadIcon(Bitmap image);
}
