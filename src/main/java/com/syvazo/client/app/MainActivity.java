/*
 * Hosts the client home page in one NtiWebView and links it to the rest of the app. The stored
 * night mode is applied before the screen is built. EventBus events and scan results are passed
 * into the page as JavaScript calls, and back walks the web history before leaving. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.syvazo.client.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BasicStackActivity;
import com.syvazo.client.app.common.CommonErrorPage;
import com.syvazo.client.app.component.NtiWebView;
import com.syvazo.client.app.constants.CommonConstants;
import com.syvazo.client.app.receiver.NetworkChangeReceiver;
import com.syvazo.client.app.storage.ConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主界面，承载客户端首页
 */
public class MainActivity extends BasicStackActivity {

    private NtiWebView webView;

    private ConfigManager configManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configManager = new ConfigManager(this);
        // Applied before super.onCreate, so the screen is created in the stored mode.
        applyNightMode(configManager.nightMode());
        super.onCreate(savedInstanceState);
        ActivityManager.setMainActivity(this);
        EventBus.getDefault().register(this);

        String homeUrl = getString(R.string.home_url);
        webView = new NtiWebView(this);
        setContentView(webView);
        webView.loadUrl(homeUrl);

        CommonErrorPage.initNetworkErrorMessage(webView, homeUrl);
        NetworkChangeReceiver.registerReceiver(this);
    }

    public int getNightMode() {
        return configManager.nightMode();
    }

    public void setNightMode(int mode) {
        configManager.setNightMode(mode);
        // The value is stored first, then applied on the main thread, because setDefaultNightMode
        // can recreate live AppCompat screens.
        runOnUiThread(() -> applyNightMode(mode));
    }

    public boolean isNightModeEnabled() {
        // Reports the mode the current resources were built with, not the stored setting; under
        // NIGHT_MODE_SYS it follows the system.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private void applyNightMode(int mode) {
        if (mode == ConfigManager.NIGHT_MODE_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (mode == ConfigManager.NIGHT_MODE_SYS) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public void clearWebViewCache() {
        webView.clearCache(true);
    }

    /**
     * 钉钉登录授权码回传页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage eventMessage) {
        if (eventMessage.getType() == CommonConstants.DD_AUTH_CALLBACK) {
            // JSONObject.quote turns the text into a quoted, escaped JS string literal, so quotes
            // or backslashes in it cannot end the argument early.
            webView.evaluateJavascript("getDDAuthCode(" + JSONObject.quote(eventMessage.getMessage()) + ")", s -> {
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 is the scan request. The result code is not checked, but a result with no
        // intent or no SCAN_RESULT extra is skipped.
        if ((requestCode == 2) && (intent != null) && intent.hasExtra("SCAN_RESULT")) {
            String content = intent.getStringExtra("SCAN_RESULT");
            webView.evaluateJavascript("getScan(" + JSONObject.quote(content) + ")", s -> {
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered so that the default bus no longer holds the destroyed activity or calls
        // into it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
