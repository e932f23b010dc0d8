// Stands in for vivo push client's notification-permission check.
package com.vivo.push.util;

import android.app.NotificationManager;
import android.content.Context;

public final class w {
    private w() {
    }

    /** Whether the app's notifications are on. */
    public static boolean a(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        return nm != null && nm.areNotificationsEnabled();
    }
}
