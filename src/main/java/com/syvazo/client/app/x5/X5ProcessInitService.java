/*
 * Service that calls QbSdk.preInit each time it is created; it cannot be bound, because onBind
 * returns null.
 */
package com.syvazo.client.app.x5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 主进程中预初始化 X5 内核
 */
public class X5ProcessInitService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.preInit(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
