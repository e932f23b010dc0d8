// Stands in for vivo push client's call-frequency check (rejects calls that come too quickly).
package com.vivo.push;

import android.os.SystemClock;

public final class m {
    /** Minimum time between two accepted calls, in ms of SystemClock.elapsedRealtime(). */
    public static final long DEFAULT_INTERVAL = 2000L;

    private static volatile long interval;

    private m() {
    }

    /** Sets up the interval before the first check. */
    public static void a() {
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL;
        }
    }

    /** True when no call was accepted yet (last == 0) or the interval has passed since last. */
    public static boolean a(long last) {
        a();
        return last == 0 || SystemClock.elapsedRealtime() - last >= interval;
    }
}
