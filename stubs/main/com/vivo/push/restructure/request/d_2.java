// Stands in for vivo push client's request dispatcher: sends a call to the push system service.
package com.vivo.push.restructure.request;

import com.vivo.push.restructure.PushSystemService;
import com.vivo.push.restructure.a_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class d_2 {
    /** Code reported when the service gives no answer within the call's timeout. */
    public static final int CODE_TIMEOUT = 1003;

    private static final ThreadFactory DAEMON = r -> {
        Thread thread = new Thread(r, "vivo-push-request");
        thread.setDaemon(true);
        return thread;
    };
    private static final d_2 INSTANCE = new d_2();

    private final ExecutorService worker = Executors.newCachedThreadPool(DAEMON);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    /** Hands the request to the service; its answer or CODE_TIMEOUT, whichever comes first. */
    public void a(b_2<?> call) {
        PushSystemService service = a_2.getService();
        if (service != null) {
            worker.execute(() -> {
                Integer code = service.answer(call.request);
                if (code != null) {
                    call.finish(code);
                }
            });
        }
        timer.schedule(() -> call.finish(CODE_TIMEOUT), call.timeoutMs, TimeUnit.MILLISECONDS);
    }
}
