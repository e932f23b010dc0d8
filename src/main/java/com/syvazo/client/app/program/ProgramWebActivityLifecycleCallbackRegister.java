/*
 * Application-wide activity lifecycle hook. It records the most recently resumed activity in
 * ActivityManager, and when any activity is destroyed it calls every listener in a static map
 * keyed by type. A listener registered with registrationOnce, under the temp key, is dropped after
 * the first destroy callback that runs listeners. Other keys stay until remove is called.
 * Registering under an existing key replaces the earlier listener.
 */
package com.syvazo.client.app.program;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.syvazo.client.app.common.ActivityLifecycleCallbackListener;
import com.syvazo.client.app.common.ActivityManager;

import java.util.HashMap;
import java.util.Map;

public class ProgramWebActivityLifecycleCallbackRegister implements Application.ActivityLifecycleCallbacks
{
    private static ProgramWebActivityLifecycleCallbackRegister instance = new ProgramWebActivityLifecycleCallbackRegister();

    /**
     * Static map shared by all callers; as a HashMap, it calls listeners in no defined order.
     */
    private static Map<String, ActivityLifecycleCallbackListener> lifecycleCallbackListenerMap = new HashMap<>();

    public static final String ONCE_EXECUTE_TYPE = "temp";

    private static final String TAG = ProgramWebActivityLifecycleCallbackRegister.class.getSimpleName();

    public static ProgramWebActivityLifecycleCallbackRegister getInstance()
    {
        return instance;
    }

    public static void registration(String type, ActivityLifecycleCallbackListener listener)
    {
        lifecycleCallbackListenerMap.put(type, listener);
    }

    /**
     * Only one one-shot listener can be pending; a second call before a destroy replaces the
     * first.
     */
    public static void registrationOnce(ActivityLifecycleCallbackListener listener)
    {
        lifecycleCallbackListenerMap.put(ONCE_EXECUTE_TYPE, listener);
        Log.d(TAG, "正在注册应用弹窗进程销毁回调:" + lifecycleCallbackListenerMap.keySet().size());
    }

    public static void remove(String type)
    {
        if (lifecycleCallbackListenerMap.containsKey(type))
        {
            lifecycleCallbackListenerMap.remove(type);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Keeps ActivityManager's current activity pointing at the last resumed one, which toScan
        // in AndroidJsService launches from.
        ActivityManager.setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Log.d(TAG, "正在执行云应用弹窗进程销毁回调:" + lifecycleCallbackListenerMap.keySet().size());

        // keySet is never null, so only the size check matters: with no listeners, nothing runs
        // and nothing is removed.
        if (lifecycleCallbackListenerMap.keySet() != null && lifecycleCallbackListenerMap.keySet().size() > 0)
        {
            for (String key : lifecycleCallbackListenerMap.keySet())
            {
                // Each listener is called for every destroyed activity, whichever it is.
                lifecycleCallbackListenerMap.get(key).onActivityDestroyed(activity);
            }

            // Example: register once, destroy activity A (the listener fires and is removed),
            // destroy B (it no longer fires).
            lifecycleCallbackListenerMap.remove(ONCE_EXECUTE_TYPE);
        }
    }
}
