// Stands in for vivo push client's log helper.
package com.vivo.push.util;

import android.util.Log;

public final class t {
    private t() {
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
