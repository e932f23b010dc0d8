package com.syvazo.client.app.component;

public interface NtiWebViewCallback {

    /**
     * 页面开始加载回调函数
     *
     * @param ntiWebView
     * @param targetUrl
     */
    void onPageStarted(NtiWebView ntiWebView, String targetUrl);


    /**
     * 页面加载完成回调函数
     *
     * @param ntiWebView
     * @param targetUrl
     */
    void onPageFinished(NtiWebView ntiWebView, String targetUrl);

}
