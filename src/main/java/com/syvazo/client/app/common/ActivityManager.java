/*
 * Static holders for two shared activity references. The current activity is updated on every
 * resume by ActivityLifecycleCallbackRegister, and the main activity is set through
 * setMainActivity. Both read null until first set.
 */
package com.syvazo.client.app.common;

import android.app.Activity;

import com.syvazo.client.app.MainActivity;

public class ActivityManager {

    private static MainActivity mainActivity;

    private static Activity currentActivity;

    public static Activity currentActivity() {
        return currentActivity;
    }

    public static MainActivity mainActivity() {
        return mainActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        ActivityManager.currentActivity = activity;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        ActivityManager.mainActivity = mainActivity;
    }
}
