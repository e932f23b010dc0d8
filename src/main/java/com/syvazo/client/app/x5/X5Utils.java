/*
 * Sets up the Tencent X5 web core only when running in the app's main process.
 * initTencentX5WebView first calls startX5WebProcessPreinitService with processContext, which
 * gives the process its own WebView data directory suffix and starts X5ProcessInitService only in
 * the main process. Other processes stop there. The main process then starts X5 environment
 * initialization with context, allows core downloads over mobile data and installs a listener that
 * only logs download and install progress.
 */
package com.syvazo.client.app.x5;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;

public class X5Utils {
    private static final String TAG = "X5Utils";

    public static void initTencentX5WebView(Context context, Context processContext) {
        if (!startX5WebProcessPreinitService(processContext)) {
            return;
        }

        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onCoreInitFinished ");
            }

            @Override
            public void onViewInitFinished(boolean result) {
                Log.d("app", " onViewInitFinished is " + result);
            }
        });
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int state) {
                Log.i(TAG, "onDownloadFinished: " + state);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.i(TAG, "Core Downloading: " + progress);
            }

            @Override
            public void onInstallFinish(int state) {
                Log.i(TAG, "onInstallFinished: " + state);
            }
        });
    }

    /**
     * 按当前进程名设置WebView数据目录后缀；若当前为主进程则启动X5预初始化服务并返回true，否则返回false
     */
    private static boolean startX5WebProcessPreinitService(Context context) {
        String processName = QbSdk.getCurrentProcessName(context);
        // Runs before the main-process test, so every process calling this, the main one included,
        // sets a suffix named after itself.
        WebView.setDataDirectorySuffix(QbSdk.getCurrentProcessName(context));
        Log.i(TAG, processName);
        if (processName.equals(context.getPackageName())) {
            context.startService(new Intent(context, X5ProcessInitService.class));
            return true;
        }
        return false;
    }
}
