/*
 * Keeps a static map of named listeners and, as the application's activity lifecycle callback,
 * calls each of them whenever any activity is destroyed. Listeners are keyed by type, so
 * registering under a type already present replaces the older listener. The entry under
 * ONCE_EXECUTE_TYPE is dropped after the first destroy it sees. Each resume records the resumed
 * activity in ActivityManager as the current one.
 */
package com.syvazo.client.app.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityLifecycleCallbackRegister implements Application.ActivityLifecycleCallbacks {

    /**
     * Single key for one-shot listeners, so a second registrationOnce before any destroy replaces
     * the first one instead of queueing it.
     */
    public final static String ONCE_EXECUTE_TYPE = "temp";

    private static Map<String, ActivityLifecycleCallbackListener> lifecycleCallbackListenerMap = new HashMap<>();

    public static void registration(String type, ActivityLifecycleCallbackListener callbackListener) {
        lifecycleCallbackListenerMap.put(type, callbackListener);
    }

    public static void registrationOnce(ActivityLifecycleCallbackListener callbackListener) {
        lifecycleCallbackListenerMap.put(ONCE_EXECUTE_TYPE, callbackListener);
    }

    /**
     * An unknown type leaves the map unchanged.
     */
    public static void remove(String type) {
        if (lifecycleCallbackListenerMap.containsKey(type)) {
            lifecycleCallbackListenerMap.remove(type);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * 通知所有监听器，之后移除仅执行一次的监听器
     *
     * @param activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lifecycleCallbackListenerMap.keySet() != null && lifecycleCallbackListenerMap.keySet().size() > 0) {
            Iterator<String> iterator = lifecycleCallbackListenerMap.keySet().iterator();
            while (iterator.hasNext()) {
                String type = iterator.next();
                // Listeners run in the HashMap's iteration order, not in the order they were
                // registered.
                lifecycleCallbackListenerMap.get(type).onActivityDestroyed(activity);
            }
            // Removal comes after the loop so the one-shot listener still hears this destroy. A
            // listener registered with registration(ONCE_EXECUTE_TYPE, ...) is removed the same
            // way.
            lifecycleCallbackListenerMap.remove(ONCE_EXECUTE_TYPE);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     *  用于当前界面管理，确保当前界面始终为当前事件交互界面
     *
     * @param activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        ActivityManager.setCurrentActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
