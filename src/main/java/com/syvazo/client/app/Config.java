/*
 * Holds the push client id and checks, by package name, whether an app is installed.
 */
package com.syvazo.client.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class Config {

    /**
     * 推送客户端 id
     */
    public static String cid;

    /**
     * 判断应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when no such package exists, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
