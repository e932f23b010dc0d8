/*
 * Sets up process-wide state once, when the application is created. It stores the static context,
 * registers two lifecycle callbacks, and starts JsServiceManager, the X5 web view and the push
 * SDK. The push SDK's client id is then copied into Config.cid.
 */
package com.syvazo.client.app;

import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.syvazo.client.app.common.ActivityLifecycleCallbackRegister;
import com.syvazo.client.app.common.ActivityStackWrapper;
import com.syvazo.client.app.common.JsServiceManager;
import com.syvazo.client.app.program.ProgramWebActivityLifecycleCallbackRegister;
import com.syvazo.client.app.x5.X5Utils;

public class AppApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static Context appContext;

    private static ActivityStackWrapper activityStack = new ActivityStackWrapper();

    public static ActivityStackWrapper activityStack() {
        return activityStack;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Registered before any activity exists, so both callbacks see every activity from its
        // first onCreate.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackRegister());
        registerActivityLifecycleCallbacks(ProgramWebActivityLifecycleCallbackRegister.getInstance());
        JsServiceManager.init(this);
        X5Utils.initTencentX5WebView(this, this);
        PushManager.getInstance().initialize(this);
        Config.cid = PushManager.getInstance().getClientid(this);
    }
}
