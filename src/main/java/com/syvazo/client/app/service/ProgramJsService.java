/*
 * Lets page script open pages in ProgramWebViewActivity and close that activity again. The start
 * overloads funnel into startAndInitStorage, passing null for missing storages and callback
 * script. That method launches the activity with the URLs, title and storages as extras. When
 * callback script is given on Android Q or later, it also registers a lifecycle listener that runs
 * the script in the caller's first web view when an activity is destroyed.
 */
package com.syvazo.client.app.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityLifecycleCallbackListener;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;
import com.syvazo.client.app.component.NtiWebView;
import com.syvazo.client.app.program.ProgramWebActivityLifecycleCallbackRegister;
import com.syvazo.client.app.program.ProgramWebViewActivity;
import com.syvazo.client.app.utils.StringUtils;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.ArrayList;
import java.util.List;

@JsObject("programWebView")
public class ProgramJsService extends BaseJsService {

    private static final String TAG = "ProgramJsService";

    @JavascriptInterface
    public String start(String currentUrl, String homeUrl, String appTitle) {
        return start(currentUrl, homeUrl, appTitle, null);
    }

    @JavascriptInterface
    public String startAndInitStorage(String currentUrl, String homeUrl, String appTitle, String storages, String callBackJs) {
        Activity thisActivity = ActivityManager.currentActivity();
        Intent intent = new Intent(thisActivity, ProgramWebViewActivity.class);
        intent.putExtra("currentUrl", currentUrl);
        intent.putExtra("homeUrl", homeUrl);
        intent.putExtra("appTitle", appTitle);
        intent.putExtra("storages", storages);
        // Started for a result with RESULT_CLOSE_PRO as the request code. The web view search
        // below uses thisActivity, the caller, not the activity being launched.
        thisActivity.startActivityForResult(intent, ProgramWebViewActivity.RESULT_CLOSE_PRO);

        if (StringUtils.isNotBlank(callBackJs)) {
            ViewGroup contentGroup = thisActivity.findViewById(android.R.id.content);
            // Collects the caller's NtiWebView instances. If none are found the script has nowhere
            // to run, so the method returns before registering anything.
            final List<NtiWebView> webViews = find(contentGroup);
            if (webViews == null || webViews.size() <= 0) {
                return "success";
            }

            // Below Android Q the callback script is never registered, although the activity has
            // already been started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ProgramWebActivityLifecycleCallbackRegister.registrationOnce(new ActivityLifecycleCallbackListener() {
                    @Override
                    public void onActivityDestroyed(Activity destroyedActivity) {
                        Log.d(TAG, "正在执行销毁回调");
                        // The script goes to the first web view in depth-first order. The list was
                        // captured at call time, so that view comes from the caller's layout.
                        webViews.get(0).evaluateJavascript(callBackJs, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d(TAG, "回调执行结果：" + value);
                            }
                        });
                    }
                });
            }
        }

        // Every path returns the same text, so it does not tell the page whether a callback was
        // registered.
        return "success";
    }

    @JavascriptInterface
    public String start(String currentUrl, String homeUrl, String appTitle, String callBackJs) {
        return startAndInitStorage(currentUrl, homeUrl, appTitle, null, callBackJs);
    }

    /**
     * Depth-first search of the view tree in child order. An NtiWebView is added without searching
     * inside it, and other ViewGroups are searched recursively. For example, content >
     * [LinearLayout > [NtiWebView A], NtiWebView B] gives [A, B].
     */
    private List<NtiWebView> find(ViewGroup contentGroup) {
        List<NtiWebView> findItems = new ArrayList<>();
        for (int i = 0; i < contentGroup.getChildCount(); i++) {
            View child = contentGroup.getChildAt(i);
            if (child instanceof NtiWebView) {
                findItems.add((NtiWebView) child);
                continue;
            }
            if (child instanceof ViewGroup) {
                findItems.addAll(find((ViewGroup) child));
            }
        }
        return findItems;
    }

    @JavascriptInterface
    public void finish() {
        Activity activity = ActivityManager.currentActivity();
        if (activity instanceof ProgramWebViewActivity) {
            activity.finish();
        }
    }
}
