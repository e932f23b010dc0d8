/*
 * Shows one short toast at a time by cancelling the previous one kept in a static field.
 */
package com.syvazo.client.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, String message) {
        // Cancelling first stops quick repeated calls from queuing several toasts. The application
        // context is used so that no activity is held.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
