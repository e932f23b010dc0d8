/*
 * Methods callable from page JavaScript through JavascriptInterface, each acting on an activity
 * taken from ActivityManager. Most use the main activity; toScan uses the current one. They report
 * the app version, open the QR scanner, hand http and https links to an outside viewer, read and
 * set night mode, and clear or measure cached data.
 */
package com.syvazo.client.app.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.syvazo.client.app.QrScanActivity;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;
import com.syvazo.client.app.file.DataCleanManagerUtils;

import org.json.JSONObject;

/**
 * 安卓JS服务
 */

@JsObject(value = "clientJs")
public class AndroidJsService extends BaseJsService
{
    @JavascriptInterface
    public String versionInfo()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            PackageManager packageManager = ActivityManager.mainActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ActivityManager.mainActivity().getPackageName(), 0);
            jsonObject.put("versionName", packageInfo.versionName);
            jsonObject.put("versionCode", packageInfo.versionCode);
            // Returns JSON such as {"versionName":"1.2","versionCode":3}; any failure returns null
            // to the script.
            return jsonObject.toString();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    @JavascriptInterface
    public void toScan()
    {
        Intent intent = new Intent();
        intent.setClass(ActivityManager.currentActivity(), QrScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 2 is used, so the current activity's onActivityResult receives the scan
        // result.
        ActivityManager.currentActivity().startActivityForResult(intent, 2);
    }

    @JavascriptInterface
    public void download(String url)
    {
        if (url == null)
        {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http and https pass; other schemes, and strings with no scheme (a null scheme), are
        // dropped silently.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits handlers to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        ActivityManager.mainActivity().startActivity(intent);
    }

    @JavascriptInterface
    public int getDefaultNightMode()
    {
        return ActivityManager.mainActivity().getNightMode();
    }

    @JavascriptInterface
    public boolean isNightModeEnabled()
    {
        return ActivityManager.mainActivity().isNightModeEnabled();
    }

    @JavascriptInterface
    public void setDefaultNightMode(int mode)
    {
        ActivityManager.mainActivity().setNightMode(mode);
    }

    @JavascriptInterface
    public void clearCache()
    {
        ActivityManager.mainActivity().clearWebViewCache();
        ActivityManager.mainActivity().deleteDatabase("");
        ActivityManager.mainActivity().deleteDatabase("");
        // Clears the WebView cache first, then the named databases, then the cached files through
        // DataCleanManagerUtils.
        DataCleanManagerUtils.clearAllCache(ActivityManager.mainActivity());
    }

    @JavascriptInterface
    public String getCacheSize()
    {
        return DataCleanManagerUtils.getTotalCacheSize(ActivityManager.mainActivity());
    }
}
