/*
 * Finds the current process's name by matching its pid against the running-process list, and uses
 * that name to tell whether the code runs in the package's main process.
 */
package com.syvazo.client.app.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class AppUtils {


    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the ActivityManager service the result is null.
        if (am == null) {
            return processName;
        }

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // The first entry whose pid equals our own gives the name. If none matches, null is
        // returned.
        for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningProcesses.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;

    }

    /**
     * 判断该进程是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        // The main process is named exactly after the package, so a null or different name gives
        // false.
        return context.getPackageName().equals(getProcessName(context));
    }
}
