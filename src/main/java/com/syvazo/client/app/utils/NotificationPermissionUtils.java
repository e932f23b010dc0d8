/*
 * Reports whether the user currently lets the app post notifications, choosing the system API by
 * Android version.
 */
package com.syvazo.client.app.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public class NotificationPermissionUtils {

    public static boolean hasNotificationPermission(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isOpened = false;
        // On Android 8 (O) and later, NotificationManager is queried directly. Earlier versions go
        // through NotificationManagerCompat, which handles older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isOpened = nm.areNotificationsEnabled();
        } else {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return isOpened;
    }
}
