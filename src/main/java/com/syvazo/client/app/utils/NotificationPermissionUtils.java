package com.syvazo.client.app.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.g_2;

public class NotificationPermissionUtils {

    public static boolean hasNotificationPermission(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isOpened = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isOpened = nm.areNotificationsEnabled();
        } else {
            isOpened = g_2.b(context).a();
        }
        return isOpened;
    }
}
