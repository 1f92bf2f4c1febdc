/*
 * Shows a web app in a titled web view whose back button walks the page hierarchy kept by
 * WebAppHierarchy and whose optional operation button is set up from a JSON menu description.
 * onActivityCreated builds the hierarchy over the inherited webClient and starts with the home
 * label, and each visited-history update from the web client callback switches the label between
 * home and back. Pressing back navigates inside the web view while the hierarchy allows it and
 * otherwise finishes the activity. showClientCustomMenu picks an icon, a text label or a default
 * image for the operation button and binds its click to a JavaScript snippet.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.util.StringUtil;
import com.gartetor.document.WebViewerParams;
import com.belvoro.R;

public class WebAppCommonViewerFragment extends WebAppViewerFragment {
    private String TAG = WebAppCommonViewerFragment.class.getSimpleName();
    private WebAppHierarchy urlHierarchy;
    private View btnOper;
    private ImageView ivOper;
    private TextView tvOper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after super so it wraps the inherited webClient; showBackText and onBackPressed
        // both read it.
        urlHierarchy = new WebAppHierarchy(webClient);
        vTitleBar.setVisibility(View.VISIBLE);
        // The label starts as home before any history update has arrived.
        showBackText(R.string.home);
    }

    /**
     * Factory method for this fragment class.
     */
    public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
        WebAppCommonViewerFragment fragment = new WebAppCommonViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.titled_webview_common;
    }

    @Override
    protected void injectViews(View view) {
        super.injectViews(view);
        btnOper = view.findViewById(R.id.btnOper);
        ivOper = (ImageView) view.findViewById(R.id.ivOper);
        tvOper = (TextView) view.findViewById(R.id.tvOper);
    }

    @Override
    protected void initListener() {
        // Does not call super, so the back button goes only through the hierarchy-aware
        // onBackPressed.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setWebClient() {
        webClient.addJavascriptInterface(new JsInterfaceBridge(), ANDROID_JS_BRIDGE);
        // The hierarchy callback makes each history change refresh the back label through
        // showBackText.
        webClient.setWebClientCallback(new WebAppClientHierarchyCallback());
    }

    public void showBackText(int stringResid) {
        btnBack.setText(stringResid);
    }

    public void showBackText() {
        if (urlHierarchy.isFirstPage()) {//首页
            showBackText(R.string.home);
        } else {
            showBackText(R.string.back);
        }
    }

    public class WebAppClientHierarchyCallback extends WebAppClientCallback {
        @Override
        public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            showBackText();
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates inside the web view while a non-INNER page remains behind the current one;
        // otherwise the hosting activity is closed.
        if (urlHierarchy.canGoBack()) {
            urlHierarchy.back();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void showClientCustomMenu(String currMenuInfo) {
        final WebAppIcon wai = WebAppIcon.fromJson(currMenuInfo);
        if (wai == null) {
            return;
        }
        // A show value of 0 hides the button; otherwise an icon URL wins over a menu name, which
        // wins over the default image.
        if (wai.getShow() == 0) {
            btnOper.setVisibility(View.GONE);
        } else {
            if (wai.getIconUrl() != null) {
                // In this branch the button becomes visible only once the icon has loaded.
                showIcon(wai);
            } else if (!StringUtil.isEmpty(wai.getMenuName())) {
                tvOper.setText(wai.getMenuName());
                btnOper.setVisibility(View.VISIBLE);
            } else {
                ivOper.setImageResource(R.drawable.icon_default_webapp);
                btnOper.setVisibility(View.VISIBLE);
            }
            if (!StringUtil.isEmpty(wai.getJsOption())) {
                btnOper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webClient.executeJavaScript(wai.getJsOption());
                    }
                });
            }
        }
    }

    private void showIcon(WebAppIcon wai) {
        wai.loadIconImage(new WebAppIconCallback() {
            @Override
            public void afterLoadIcon(final Bitmap image) {
                final Activity activity = getActivity();
                if (activity == null) { // the screen was left before the icon came
                    return;
                }
                // Posted to the UI thread so the view changes run there whatever thread delivers
                // the icon.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivOper.setImageDrawable(new BitmapDrawable(activity.getResources(), image));
                        btnOper.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
