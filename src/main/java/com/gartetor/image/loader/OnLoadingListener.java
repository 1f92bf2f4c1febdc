package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/** Hears an image load; called on the UI thread. */
public interface OnLoadingListener {
	void onStarted(String imageUri, View view);

	void onFailed(String imageUri, View view, LoadingException e);

	void onComplete(String imageUri, View view, Bitmap loadedImage);

	void onCancelled(String imageUri, View view);
}
