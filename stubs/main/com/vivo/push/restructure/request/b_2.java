// Stands in for vivo push client's request call: request, callback and timeout; answers once.
package com.vivo.push.restructure.request;

import java.util.concurrent.atomic.AtomicBoolean;

public final class b_2<T> {
    public final T request;
    public final long timeoutMs;
    private final RequestCallback callback;
    private final AtomicBoolean done = new AtomicBoolean();

    public b_2(T request, RequestCallback callback, long timeoutMs) {
        this.request = request;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    /** Gives the code to the callback; only the first code counts. */
    public void finish(int code) {
        if (done.compareAndSet(false, true)) {
            callback.a(code);
        }
    }
}
