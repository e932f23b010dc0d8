/*
 * Shows the page named by the intent's "url" extra in a single NtiWebView; back steps through that
 * page's history before closing the screen.
 */
package com.syvazo.client.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvazo.client.app.component.NtiWebView;

/**
 * 协议页面
 */
public class WebViewActivity extends AppCompatActivity {

    private NtiWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new NtiWebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
