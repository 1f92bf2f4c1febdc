/*
 * Shows one web page in a WebClient, taking the URL and title from intent extras and resolving
 * resources by name through Res. The back key steps through web history before closing, and a
 * rightward fling closes the page. Every WebClientCallback event is forwarded to an overridable
 * method, so subclasses customise the layout, URL source, views and page hooks by overriding them.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.chaoxing.core.Res;

public class WebBrowser extends RightFlingFinishActivity implements
		GestureDetector.OnGestureListener {

	private final String TAG = WebBrowser.class.getSimpleName();
	protected String url;
	protected TextView tvTitle;
	protected Button btnBack;
	protected WebClient webClient;

	/**
	 * The layout must be set before injectViews, since the views are looked up in it. The callback
	 * is attached before the load, and when getUrl leaves url null nothing is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		webClient = new WebClient(this);
		webClient.setWebClientCallback(webClientCallback);
		getUrl();
		if (url != null) {
			webClient.loadUrl(url);
		}
	}

	protected void setContentLayout() {
		setContentView(Res.getResourceId(this, "layout", "webviewer"));
	}

	protected void getUrl() {
		url = getIntent().getStringExtra("url");
	}

	protected void injectViews() {
		// Views are resolved by name at runtime, so the layout must contain btnBack and tvTitle.
		btnBack = (Button) findViewById(Res.getResourceId(this, "id", "btnBack"));
		tvTitle = (TextView) findViewById(Res.getResourceId(this, "id", "tvTitle"));
		tvTitle.setText(getIntent().getStringExtra("title"));
		tvTitle.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						Res.getResourceId(WebBrowser.this, "anim",
								"scale_in_left"),
						Res.getResourceId(WebBrowser.this, "anim",
								"slide_out_right"));
			}
		});
	}

	/**
	 * Back first walks the web view's history; only on the first page does it close the activity
	 * with the exit animation.
	 */
	protected void onBackBtnPressed() {
		// Back to last page or close web viewer.
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
			overridePendingTransition(
					Res.getResourceId(this, "anim", "scale_in_left"),
					Res.getResourceId(this, "anim", "slide_out_right"));
		}
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web client is destroyed after the activity's own teardown.
		webClient.destroy();
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 当手势为手指滑动时，回调此函数。向右滑动足够距离和速度时关闭页面。
	 * e1: The first down motion event that started the fling.
	 * e2: The move motion event that triggered the current onFling.
	 * velocityX: The velocity of this fling measured in pixels per second along the x axis.
	 * velocityY: The velocity of this fling measured in pixels per second along the y axis.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isDone = false;
		final int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 50;
		// Only a mostly horizontal gesture counts. For example, dx=80, dy=20 and velocityX=300
		// closes the page, while any leftward fling has a negative dx and never passes the
		// distance test.
		if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
			// 向右滑
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				this.finish();
				overridePendingTransition(
						Res.getResourceId(this, "anim", "scale_in_left"),
						Res.getResourceId(this, "anim", "slide_out_right"));
				isDone = true;
			}
		}
		return isDone;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The field is initialised during construction, so it already exists when onCreate attaches
	 * it.
	 */
	WebClientCallback webClientCallback = new WebClientCallback() {

		@Override
		public boolean onOverrideUrlLoading(WebView webView, String url) {
			// Returning true stops the WebView's own handling; the default onOverridUrlLoading
			// then loads the URL in the same view.
			onOverridUrlLoading(webView, url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WebBrowser.this.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			WebBrowser.this.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			WebBrowser.this.onReceivedError(view, errorCode, description,
					failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			WebBrowser.this.onReceivedSslError(view, handler, error);
		}

	};

	public void onOverridUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	public void onPageFinished(WebView view, String url) {

	}

	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {

	}

}
