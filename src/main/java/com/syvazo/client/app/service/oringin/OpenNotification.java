/*
 * Gives page JavaScript one call that asks the Getui PushManager to open notifications for the
 * app, using the main activity's application context.
 */
package com.syvazo.client.app.service.oringin;

import android.webkit.JavascriptInterface;

import com.igexin.sdk.PushManager;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;

@JsObject("wqy")
public class OpenNotification {

    @JavascriptInterface
    public void openNotificationPerm() {
        PushManager.getInstance().openNotification(ActivityManager.mainActivity().getApplicationContext());//打开通知
    }
}
