/*
 * Works out from the WebView's back/forward history how far to go back, treating entries whose URL
 * contains INNER as in-page markers rather than real pages. getStepCount counts the run of INNER
 * entries ending at the current item, isFirstPage checks whether any real page follows the first
 * entry, and canGoBack and back combine the two.
 */
package com.gartetor.ui;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

/**
 * 后台代码处理客户端页面层级关系，前进，后退等
 * <p/>
 * <p/>
 * #INNER表示url只是一个标识，不是URL资源
 */
public class WebAppHierarchy {
    //内部标识，标识本地页面，不是真实的URL
    public static final String INNER = "#INNER";
    //标识下一步调JS方法
    public static final String NEXTFUNC = "#NEXTFUNC";
    //WebView包装
    private WebClient webClient;

    public WebAppHierarchy(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * 检查是否能后退处理
     */
    public boolean canGoBack() {
        int step = getStepCount();
        // getStepCount never returns more than 0, so the first test always holds and the result
        // equals !isFirstPage().
        return (step - 1 < 0) && !isFirstPage();
    }

    /**
     * 页面后退
     */
    public boolean back() {
        boolean result = false;
        if (isFirstPage()) {
            return false;
        }
        int step = getStepCount();
        // Goes back one step beyond the trailing INNER run: for history [a, b, c#INNER] at c, step
        // is -1 and the web view moves -2 to a.
        webClient.goBackOrForward(step - 1);//执行对应的返回操作
        step--;
        // step is never above 0 here, so any call that passes the first-page check returns true.
        if (step < 0) {
            result = true;
        }
        return result;
    }

    /**
     * 从WebView的访问历史记录中获取从当前URL需要回退的步数
     * 针对当前URL是一个标识URL的情况
     * 返回0或负数
     */
    private int getStepCount() {
        WebView webView = webClient.getWebView();
        WebBackForwardList webHistoryList = webView.copyBackForwardList();
        int step = 0;
        String url = null;
        if (webHistoryList != null && webHistoryList.getCurrentItem() != null) {
            url = webHistoryList.getCurrentItem().getUrl();
        }
        if (url == null) {
            return step;
        }
        if (url.contains(INNER)) {
            // Counts back from the current item until a non-INNER URL, giving the negated length
            // of that run.
            for (int i = webHistoryList.getCurrentIndex(); i >= 0; i--) {
                if (webHistoryList.getItemAtIndex(i).getUrl().contains(INNER)) {
                    step--;
                } else {
                    break;
                }
            }
        }
        return step;
    }

    /**
     * 检查是否为首页
     * @return true,首页
     */
    public boolean isFirstPage() {
        WebView webView = webClient.getWebView();
        WebBackForwardList webHistoryList = webView.copyBackForwardList();
        boolean isFirstPage = true;
        // Index 0 is skipped, so [home, x#INNER] still counts as the first page while [home,
        // page2] does not; at current index 0 the loop never runs and true is returned.
        for (int i = 1; i <= webHistoryList.getCurrentIndex(); i++) {
            String url = webHistoryList.getItemAtIndex(i).getUrl();
            if (url != null && !url.contains(INNER)) {
                isFirstPage = false;
                break;
            } else {
                isFirstPage = true;
            }
        }
        return isFirstPage;
    }

}
