/*
 * Web-viewer fragment that extends WebAppViewerFragment and adds a login gate to URLs opened from
 * JSON parameters. The title bar is hidden when the view is built and is shown only after the page
 * history allows going back.
 */
package com.belvoro.changli;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.JsonParser;

public class XJWebViewerFragment extends WebAppViewerFragment
{
	/**
	 * Returns the subclass through the base type, so callers of the base factory signature get
	 * this fragment.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams params) {
		return newInstance_2(params);
	}

	public static XJWebViewerFragment newInstance_2(
			WebViewerParams webViewerParams) {
		XJWebViewerFragment gzWebViewerFragment = new XJWebViewerFragment();
		initFragment(gzWebViewerFragment, webViewerParams);
		return gzWebViewerFragment;
	}

	@Override
	public void openUrl(String openUrlParamsStr) {
		// Blank or unparsable parameter strings are ignored. When checkLogin is 1, the URL opens
		// only if checkLogin() returns true.
		if (!TextUtils.isEmpty(openUrlParamsStr)) {
			WebViewerParams webViewerParams = JsonParser.parseWebViewParams(openUrlParamsStr);
			if (webViewerParams != null) {
				if (webViewerParams.getCheckLogin() == 1) {
					if (checkLogin()) {
						openUrl(webViewerParams);
					}
				} else {
					openUrl(webViewerParams);
				}
			}
		}
	}
	
	@Override
	public void onPageLoadingFinished(WebView view, String url) {
		// Once the web view has history, the back button and title bar are shown. The web home
		// button is shown only when its flag is 1.
		if (webClient.canGoBack()) {
			btnBack.setVisibility(View.VISIBLE);
			vTitleBar.setVisibility(View.VISIBLE);
			setTitle(webViewerParams.getTitle());
			if (webViewerParams.getShowWebHomeBtn() == 1) {
				ibtnWebHome.setVisibility(View.VISIBLE);
			}
		} else {
			if (webViewerParams.getShowBackBtnOnFrontPage() == 1) {
				btnBack.setVisibility(View.GONE);
			}
			if (webViewerParams.getShowWebHomeBtnOnFrontPage() == 1) {
				ibtnWebHome.setVisibility(View.GONE);
			}
			vTitleBar.setVisibility(View.GONE);
			setTitle(webViewerParams.getTitle());
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// Hidden after the base setup so the first page opens without a title bar, until
		// onPageLoadingFinished finds history.
		vTitleBar.setVisibility(View.GONE);
	}
	
}
