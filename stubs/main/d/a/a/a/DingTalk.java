// Stand-in for the DingTalk login SDK: helper that finds the
// installed DingTalk app (com.alibaba.android.rimet) and starts it.
package d.a.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class DingTalk {

    public static final String PACKAGE_NAME = "com.alibaba.android.rimet";

    private DingTalk() {
    }

    /** DingTalk's package info, or null when it is not installed. */
    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Starts DingTalk with the intent; false when DingTalk is missing or can't be started. */
    public static boolean start(Context context, Intent intent) {
        if (packageInfo(context) == null) {
            return false;
        }
        intent.setPackage(PACKAGE_NAME);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
