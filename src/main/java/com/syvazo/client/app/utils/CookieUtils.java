/*
 * Removes every cookie held by the Tencent X5 web engine and then flushes the change to storage.
 */
package com.syvazo.client.app.utils;

import android.content.Context;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;

/**
 * cookie工具类
 */

public class CookieUtils {

    public static void clearCookies(Context context) {
        // The sync manager is created before CookieManager is used.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // The removal result passed back to this callback is ignored.
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
        // flush persists the cleared state so it holds across restarts.
        cookieManager.flush();
    }
}
