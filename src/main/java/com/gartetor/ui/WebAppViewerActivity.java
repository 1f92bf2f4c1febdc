/*
 * Hosts one web viewer fragment in the flContent container and builds its parameters from the
 * launching intent. onCreate first looks for a fragment the fragment manager already holds and
 * only creates and adds one when there is none. Activity results and back presses are then passed
 * to that fragment. Subclasses can supply another fragment type for the same parameters by
 * overriding newFragment.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.belvoro.R;
import com.belvoro.changli.XJWebViewerFragment;
import com.chaoxing.core.DefaultFragmentActivity;
import com.gartetor.document.WebViewerParams;

/** Hosts the web app page (XJWebViewerFragment) of the "webViewerParams" extra, or of the "url"/"title"/"useClientTool" extras. */
public class WebAppViewerActivity extends DefaultFragmentActivity {

	protected WebAppViewerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_app_viewer);
		// Reusing a fragment that is already attached after the activity is recreated keeps a
		// second copy of the page from being added over it.
		fragment = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.flContent);
		if (fragment == null) {
			fragment = newFragment(getWebViewerParams());
			getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragment).commit();
		}
	}

	/**
	 * Hook for subclasses; whatever it returns must be a WebAppViewerFragment for the rest of this
	 * class to work with it.
	 */
	protected WebAppViewerFragment newFragment(WebViewerParams params) {
		return XJWebViewerFragment.newInstance(params);
	}

	private WebViewerParams getWebViewerParams() {
		Intent intent = getIntent();
		WebViewerParams params = intent.getParcelableExtra("webViewerParams");
		// A parcelable "webViewerParams" extra wins, and only without it are the separate extras
		// read; a missing useClientTool keeps the params' own default.
		if (params == null) {
			params = new WebViewerParams();
			params.setUrl(intent.getStringExtra("url"));
			params.setTitle(intent.getStringExtra("title"));
			params.setUseClientTool(intent.getIntExtra("useClientTool", params.getUseClientTool()));
		}
		return params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also handed to the hosted fragment, not only to the activity.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// the fragment's onBackPressed calls back here when it cannot go back
		if (fragment.canGoBack()) {
			fragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
