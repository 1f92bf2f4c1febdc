package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** Page events that a WebClient hands on; override the ones a screen needs. */
public class WebClientCallback {

	/** @return true when the URL was handled and the WebView must not load it. */
	public boolean onOverrideUrlLoading(WebView webView, String url) {
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	}

	public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
	}
}
