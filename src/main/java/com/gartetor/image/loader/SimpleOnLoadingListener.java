package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/** OnLoadingListener with empty bodies, to override only what is needed. */
public class SimpleOnLoadingListener implements OnLoadingListener {

	public void onStarted(String imageUri, View view) {
	}

	public void onFailed(String imageUri, View view, LoadingException e) {
	}

	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	public void onCancelled(String imageUri, View view) {
	}
}
