/*
 * Tells page JavaScript whether the app may currently show notifications, using
 * NotificationPermissionUtils with the main activity's application context.
 */
package com.syvazo.client.app.service.oringin;

import android.webkit.JavascriptInterface;

import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;
import com.syvazo.client.app.utils.NotificationPermissionUtils;

@JsObject("notificationInfo")
public class NotificationInfo extends BaseJsService {

    @JavascriptInterface
    public boolean getNotificationPerm() {
        // The helper's result is returned unchanged: true when notifications are enabled, false
        // otherwise.
        if (NotificationPermissionUtils.hasNotificationPermission(ActivityManager.mainActivity().getApplicationContext())) {
            return true;
        } else {
            return false;
        }
    }
}
