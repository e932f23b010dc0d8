/*
 * Keeps no state of its own, so one instance can serve many views. Per-view state lives on the
 * NtiWebView: page events read its callback and its clear-history flag. Link clicks are routed by
 * their URL scheme.
 */
package com.syvazo.client.app.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syvazo.client.app.component.NtiWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 所有 NtiWebView 共用的 WebViewClient，将页面事件交给 NtiWebViewCallback
 */
public class CommonWebViewClient extends WebViewClient {

    private static final CommonWebViewClient instance = new CommonWebViewClient();

    public static CommonWebViewClient getInstance() {
        return instance;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Views that are not NtiWebView, or that have no callback, get only the default handling.
        if (view instanceof NtiWebView && ((NtiWebView) view).getCallback() != null) {
            ((NtiWebView) view).getCallback().onPageStarted((NtiWebView) view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!(view instanceof NtiWebView)) {
            return;
        }
        NtiWebView ntiWebView = (NtiWebView) view;
        // 回到首页后清除一次历史记录
        if (ntiWebView.isNeedClearHistory()) {
            // Cleared after the page finishes, so the finished page remains the only entry.
            // closeClearHistory resets the flag, so one request clears the history once.
            ntiWebView.clearHistory();
            ntiWebView.closeClearHistory();
        }
        if (ntiWebView.getCallback() != null) {
            ntiWebView.getCallback().onPageFinished(ntiWebView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // The scheme check ignores case. A URL with no scheme is not http(s) and goes to the
        // intent path.
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            view.loadUrl(url);
            return true;
        }
        // tel:、应用协议等交给对应应用处理
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.getContext().startActivity(intent);
        }
        // Returns true in every case: the view never loads a non-web URL itself, and a URL that no
        // app can open is dropped.
        return true;
    }
}
