/*
 * Wraps the WebView with id webView found under a root view: it turns JavaScript on and installs a
 * WebViewClient and a WebChromeClient that pass page events to an optional WebClientCallback.
 * loadUrl records the host of each URL it loads, and isLoadedHost compares the shown page against
 * that host. When a page asks for a file, ChromeClient keeps a pending uploadMessage that wraps
 * the page's Uri[] callback, then starts a chooser activity for result. That result reaches the
 * activity, not this class, so the screen must hand the chosen Uri (or null) to
 * getUploadMessage(), and may read getCameraFilePath() for a camera photo.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvoro.R;

import java.io.File;

/** Wraps the WebView (id webView) of a screen: settings, page events to a WebClientCallback, the page's file chooser. */
public class WebClient {

	private Activity activity;
	private WebView webView;
	private WebClientCallback callback;
	/**
	 * Pending answer to the page's file request; it is replaced on each new request and is null
	 * until the first one.
	 */
	private ValueCallback<Uri> uploadMessage;
	private String uploadType;
	private String cameraFilePath;
	/**
	 * Host of the last URL given to loadUrl; null before any call, or when that URL has no host.
	 */
	private String loadedHost;

	/**
	 * Looks the WebView up in the whole window, so the layout must already be set; otherwise the
	 * lookup yields null and the constructor fails when it reaches the settings.
	 */
	public WebClient(Activity activity) {
		this(activity, activity.getWindow().getDecorView());
	}

	public WebClient(Activity activity, View root) {
		this.activity = activity;
		webView = (WebView) root.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Both clients read the callback field when an event fires, so setWebClientCallback may be
		// called after construction or called again to swap the callback.
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
	}

	public void setScaleable(boolean scaleable) {
		webView.getSettings().setSupportZoom(scaleable);
		webView.getSettings().setBuiltInZoomControls(scaleable);
	}

	public void addJavascriptInterface(Object obj, String name) {
		webView.addJavascriptInterface(obj, name);
	}

	public void setWebClientCallback(WebClientCallback callback) {
		this.callback = callback;
	}

	public WebView getWebView() {
		return webView;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public String getCameraFilePath() {
		return cameraFilePath;
	}

	/** "image", "image_file" or "file": what the next file chooser offers. */
	public void setUploadType(String type) {
		uploadType = type;
	}

	public void loadUrl(String url) {
		loadedHost = Uri.parse(url).getHost();
		webView.loadUrl(url);
	}

	/** Whether the page shown is of the host that the screen itself last loaded (pages of html it hands in have none). */
	public boolean isLoadedHost() {
		String host = webView.getUrl() == null ? null : Uri.parse(webView.getUrl()).getHost();
		return host == null ? loadedHost == null : host.equalsIgnoreCase(loadedHost);
	}

	public void executeJavaScript(String jsCode) {
		// evaluateJavascript exists from KitKat on; older systems run the code by loading a
		// javascript: URL. Either way any result is dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(jsCode, null);
		} else {
			webView.loadUrl("javascript:" + jsCode);
		}
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public void goBackOrForward(int steps) {
		webView.goBackOrForward(steps);
	}

	/** Goes back to the first page of the history. */
	public void goBackToHome() {
		// The list is a copy; with the current index at 3, the call moves -3 steps to entry 0. At
		// index 0, nothing is done.
		WebBackForwardList history = webView.copyBackForwardList();
		if (history.getCurrentIndex() > 0) {
			webView.goBackOrForward(-history.getCurrentIndex());
		}
	}

	public void destroy() {
		// Loading is stopped before the WebView is destroyed; this WebClient must not be used
		// afterwards.
		webView.stopLoading();
		webView.destroy();
	}

	/** Offers the files of the upload type; for images also the camera, whose photo goes to getCameraFilePath(). */
	private void startFileChooser() {
		// "image" and "image_file" both limit the picker to images and add the camera; any other
		// value, null included, offers all types.
		boolean image = "image".equals(uploadType) || "image_file".equals(uploadType);
		Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentIntent.setType(image ? "image/*" : "*/*");
		Intent chooser = Intent.createChooser(contentIntent, null);
		// Cleared first so that a chooser without the camera never leaves a path from an earlier
		// request.
		cameraFilePath = null;
		if (image) {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "browser-photos");
			dir.mkdirs();
			// Named by the current time in ms; the camera app creates the file only if the user
			// takes a photo.
			cameraFilePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
			// EXTRA_INITIAL_INTENTS lists the camera next to the content pickers in the one
			// chooser.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
		}
		activity.startActivityForResult(chooser, WebAppViewerFragment.FILECHOOSER_RESULTCODE);
	}

	private class PageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With no callback this returns false, so the WebView loads every URL itself.
			return callback != null && callback.onOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (callback != null) {
				callback.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (callback != null) {
				callback.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (callback != null) {
				callback.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (callback != null) {
				callback.onReceivedSslError(view, handler, error);
			}
			// Runs after the callback whatever it did, so a page load never proceeds past an SSL
			// error.
			handler.cancel();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (callback != null) {
				callback.onUpdateVisitedHistory(view, url, isReload);
			}
		}
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// An earlier request still unanswered gets null first, so that page is not left
			// waiting and only one request is pending at a time.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
			}
			uploadMessage = new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					// Adapts one Uri to the array the page expects; null (nothing chosen) stays
					// null.
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			};
			startFileChooser();
			// True tells the WebView that filePathCallback will be answered later, through
			// uploadMessage.
			return true;
		}
	}
}
