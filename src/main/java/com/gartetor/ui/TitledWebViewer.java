package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvoro.R;

import roboguice.activity.RoboActivity;

/** Base of the web screens: a title bar over a WebView; opens the "url" extra under the "title" extra. */
public abstract class TitledWebViewer extends RoboActivity {

	protected String title;
	protected TextView tvTitle;
	protected View vTitleBar;
	protected WebClient webClient;
	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		webClient = new WebClient(this);
		setWebClient();
		setGestureDetector();
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			title = getIntent().getStringExtra("title");
			tvTitle.setText(title);
			loadUrl(url);
		}
	}

	protected void setContentLayout() {
		setContentView(R.layout.webviewer);
	}

	protected void injectViews() {
		vTitleBar = findViewById(R.id.title);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	/** Hands the page's bridge and callbacks to webClient. */
	protected abstract void setWebClient();

	/** Sets gestureDetector, which gets every touch of the screen. */
	protected abstract void setGestureDetector();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void loadUrl(String url) {
		webClient.loadUrl(url);
	}

	public void executeJavaScript(String jsCode) {
		webClient.executeJavaScript(jsCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webClient.destroy();
	}
}
