// Stands in for vivo push client's guide request parameters.
package com.vivo.push.d;

public final class g_2 {
    /** Delay passed with the request, in ms (0 when none). */
    public final long a;
    /** Name of the calling client. */
    public final String b;
    /** Whether the app's notifications are on. */
    public final boolean c;

    public g_2(String caller, boolean notifyEnabled) {
        this(0L, caller, notifyEnabled);
    }

    public g_2(long delay, String caller, boolean notifyEnabled) {
        this.a = delay;
        this.b = caller;
        this.c = notifyEnabled;
    }
}
