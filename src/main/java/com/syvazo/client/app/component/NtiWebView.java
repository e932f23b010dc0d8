/*
 * WebView subclass whose constructors all inject the registered JavaScript services, install
 * CommonWebViewClient and apply one fixed set of settings. It also stores a page callback and a
 * clear-history flag for other code to read. It writes key/value maps into the page's localStorage
 * or sessionStorage by building one script and evaluating it. Keys and values pass through
 * escapeJsString so they stay inside the single-quoted literals of that script.
 */
package com.syvazo.client.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.syvazo.client.app.common.CommonWebViewClient;
import com.syvazo.client.app.common.GlobalNetworkStatus;
import com.syvazo.client.app.common.JsServiceManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class NtiWebView extends WebView {
    private final static String TAG = NtiWebView.class.getSimpleName();
    private NtiWebViewCallback callback;

    /**
     * Set by openOneCeClearHistory and cleared by closeClearHistory; this class only stores it.
     */
    private Boolean needClearHistory = false;

    public NtiWebView(Context context) {
        super(context);
        init();
    }

    public NtiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NtiWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Only services registered with JsServiceManager by this point are added; later ones never
        // reach this view.
        JsServiceManager.settingJsLibService(this);

        setWebViewClient(CommonWebViewClient.getInstance());

        WebSettings webSettings = getSettings();
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 设置是否支持 es script 通讯
        webSettings.setJavaScriptEnabled(true);
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许访问 content 资源，不允许访问文件资源
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 启用概览模式
        webSettings.setLoadWithOverviewMode(true);
        // 是否加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 是否支持 localStorage
        webSettings.setDomStorageEnabled(true);
        // 是否允许弹窗
        webSettings.setSupportMultipleWindows(true);
        //是否允许 Appcache
        webSettings.setAppCacheEnabled(true);
        // 缩放至屏幕大小
        webSettings.setUseWideViewPort(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
    }

    public void closeClearHistory() {
        needClearHistory = false;
    }

    public NtiWebViewCallback getCallback() {
        return callback;
    }

    public Boolean isNeedClearHistory() {
        return needClearHistory;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The check only logs, but it can also reset the global network flag when the system
        // reports a network again. The event always reaches WebView afterwards.
        if (GlobalNetworkStatus.isNetWorkConnectLost(getContext())) {
            Log.d(TAG, "当前网络连接异常，请恢复网络后重试");
        }

        return super.onTouchEvent(motionEvent);
    }

    public void openOneCeClearHistory() {
        needClearHistory = true;
    }

    public void setCallback(NtiWebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * 配置 web view localStorage
     *
     * @param localStorage
     */
    public void setLocalStorage(Map<String, String> localStorage, ValueCallback<String> callback) {
        // A null or empty map returns early, so the callback is not invoked in that case.
        if (localStorage == null || localStorage.keySet().size() <= 0) {
            return;
        }

        StringBuilder localStorageContext = new StringBuilder();

        for (String key : localStorage.keySet()) {
            String localStorageFormat = "localStorage.setItem('%s', '%s');";

            // Example: the entry a → it's yields localStorage.setItem('a', 'it\'s');. A null value
            // is formatted as null, so the text null is stored.
            localStorageContext.append(String.format(localStorageFormat, escapeJsString(key), escapeJsString(localStorage.get(key))));
        }

        // All entries go in one evaluateJavascript call, so the callback gets the script's result
        // once rather than once per entry.
        evaluateJavascript(localStorageContext.toString(), callback);
    }

    /**
     * 配置 web view sessionStorage
     *
     * @param sessionStorage
     */
    public void setSessionStorage(Map<String, String> sessionStorage, ValueCallback<String> callback) {

        if (sessionStorage == null || sessionStorage.keySet().size() <= 0) {
            return;
        }

        StringBuilder sessionStorageContext = new StringBuilder();

        for (String key : sessionStorage.keySet()) {
            String sessionStorageFormat = "sessionStorage.setItem('%s', '%s');";
            // Same script shape and escaping as setLocalStorage, aimed at sessionStorage.
            sessionStorageContext.append(String.format(sessionStorageFormat, escapeJsString(key), escapeJsString(sessionStorage.get(key))));
        }

        evaluateJavascript(sessionStorageContext.toString(), callback);
    }

    /**
     * 转义单引号字符串中的特殊字符，避免破坏生成的脚本
     */
    private static String escapeJsString(String value) {
        // Null passes through, and String.format then prints it as null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first. Doing it after the quote step would turn each added \'
        // into \\', which closes the literal early.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
