/*
 * Holds one app-wide connected flag that starts as true. Callers set it with lostNetWorkConnect,
 * availableNetWorkConnect or resetNetWorkConnect, and the plain getters only read it.
 */
package com.syvazo.client.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GlobalNetworkStatus {

    private static Boolean isNetworkConnected = true;

    public static void availableNetWorkConnect() {
        isNetworkConnected = true;
    }

    public static Boolean currentNetWorkConnected() {
        return isNetworkConnected;
    }

    public static Boolean isNetWorkConnectLost() {
        return !isNetworkConnected;
    }

    public static Boolean isNetWorkConnected() {
        return isNetworkConnected;
    }

    public static void lostNetWorkConnect() {
        isNetworkConnected = false;
    }

    public static void resetNetWorkConnect() {
        isNetworkConnected = true;
    }

    /**
     * Queries ConnectivityManager only while the flag is false. Example: with the flag false and
     * an active, available network, the flag resets and false is returned. The query never clears
     * the flag.
     */
    public static Boolean isNetWorkConnectLost(Context context) {
        boolean networkStatus = isNetworkConnected;

        if (!networkStatus) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                resetNetWorkConnect();
            }
        }

        return isNetWorkConnectLost();
    }
}
