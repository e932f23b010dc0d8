/*
 * Shows an offline picture inside a WebView while the network is gone. initNetworkErrorMessage
 * hooks touches: on each finger lift while GlobalNetworkStatus still reports the connection lost,
 * pageError replaces the page and a toast appears. pageError picks the picture by the type of
 * activity that ActivityManager reports as current. It then embeds the picture as base64 in a
 * small HTML page and loads that page into the WebView.
 */
package com.syvazo.client.app.common;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.syvazo.client.app.MainActivity;
import com.syvazo.client.app.R;
import com.syvazo.client.app.program.ProgramWebViewActivity;
import com.syvazo.client.app.utils.ImageUtils;
import com.syvazo.client.app.utils.ToastUtils;
import com.tencent.smtt.sdk.WebView;

public class CommonErrorPage {


    public static void initNetworkErrorMessage(WebView webView, String targetUrl) {

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (GlobalNetworkStatus.isNetWorkConnectLost(webView.getContext())) {
                        pageError(webView, targetUrl);
                        ToastUtils.showToast(view.getContext(), "当前网络连接异常，请恢复网络后重试");
                    }
                }
                // Returning false leaves the touch unconsumed, so the WebView still handles it as
                // usual.
                return false;
            }
        });

    }

    public static void pageError(WebView webView, String targetUrl) {
        Activity currentActivity = ActivityManager.currentActivity();

        // 页面前缀
        String prefix = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
        // 展示样式
        String style = "<style>body, html {height: 100%;}.container {display: flex; align-items: center; justify-content: center; height: 100%; }.container img { width: 100%; height: auto; } </style> </head> <body>";


        // Chosen by the current activity's type: MainActivity gets offline_main and
        // ProgramWebViewActivity gets offline_sub.
        int resourceId = 0;
        // 主页
        if (currentActivity instanceof MainActivity) {
            resourceId = R.drawable.offline_main;
        }

        if (currentActivity instanceof ProgramWebViewActivity) {
            // 子页面
            resourceId = R.drawable.offline_sub;
        }

        // The picture is inlined as a data URI, so the error page needs no network to display.
        String base64 = ImageUtils.toBase64String(BitmapFactory.decodeResource(currentActivity.getResources(), resourceId));

        // 图片
        String image = "<div class=\"container\">" + "<a href=\"" + TextUtils.htmlEncode(String.valueOf(targetUrl)) + "\" " + "onclick=\"window.programWebView.finish()\"" + "><img src=\"data:image/png;base64," + base64 + "\">" + "</a>" + "</div>";

        // 页面后缀
        String suffix = "</body></html>";
        // In the loaded page the picture is a link to the HTML-escaped target URL, where a null
        // URL becomes the text "null". Tapping it runs window.programWebView.finish() from onclick
        // before the link is followed.
        webView.loadData(prefix + style + image + suffix, "text/html", "UTF-8");
    }
}
