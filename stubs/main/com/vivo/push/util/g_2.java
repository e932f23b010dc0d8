// Stands in for vivo push client's shared background executor.
package com.vivo.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class g_2 {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "vivo-push");
        thread.setDaemon(true);
        return thread;
    });

    private g_2() {
    }

    public static ExecutorService a() {
        return EXECUTOR;
    }
}
