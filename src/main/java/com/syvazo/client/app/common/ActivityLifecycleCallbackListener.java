/*
 * Callback contract that ActivityLifecycleCallbackRegister calls once per destroyed activity.
 */
package com.syvazo.client.app.common;

import android.app.Activity;

public interface ActivityLifecycleCallbackListener {
    void onActivityDestroyed(Activity activity);

}
