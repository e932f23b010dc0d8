/*
 * Helpers for a Tencent X5 WebView: bridge page "message" events to a global JavaScript function,
 * register native objects for JavaScript, and run script strings.
 */
package com.syvazo.client.app.utils;

import android.os.Build;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public class WebViewUtils {

    public static void addJsListener(WebView view, String method) {
        // With method "onMsg", the injected script is window.addEventListener('message',
        // function(e) {window.onMsg(e.data)}, false), so each posted message's data is passed to
        // that function.
        view.loadUrl("javascript:window.addEventListener('message', function(e) {" +
                "window." + method + "(e.data)" +
                "}, false)");
    }

    public static void addJsObject(WebView view, String name, Object object) {
        view.addJavascriptInterface(object, name);
    }

    public static void callJs(WebView webView, String method) {
        callJs(webView, method, null);
    }

    public static void callJs(WebView webView, String method, ValueCallback<String> callback) {
        // From KitKat on, evaluateJavascript runs the script and can return its result to the
        // callback. Earlier versions fall back to loadUrl, where no result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + method, callback);
        } else {
            webView.loadUrl("javascript:" + method);
        }
    }
}
