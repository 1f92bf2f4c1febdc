package com.gartetor.ui;

import com.gartetor.document.WebViewerParams;

/** Hosts a web app page in WebAppCommonViewerFragment (pages with #INNER history entries). */
public class WebAppCommonViewer extends WebAppViewerActivity {

	@Override
	protected WebAppViewerFragment newFragment(WebViewerParams params) {
		return WebAppCommonViewerFragment.newInstance(params);
	}
}
