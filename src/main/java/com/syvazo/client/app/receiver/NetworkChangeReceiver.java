/*
 * Turns connectivity broadcasts into calls on GlobalNetworkStatus. registerReceiver ties a new
 * instance to an activity, and each broadcast reports the network as connected or lost.
 */
package com.syvazo.client.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvazo.client.app.common.GlobalNetworkStatus;

/**
 * 网络状态变化监听
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static void registerReceiver(Activity activity) {
        // Each call registers a new receiver on the given activity.
        activity.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null), or one that is not connected, both count as lost.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            GlobalNetworkStatus.availableNetWorkConnect();
        } else {
            GlobalNetworkStatus.lostNetWorkConnect();
        }
    }
}
