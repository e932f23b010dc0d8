// Stands in for vivo push client's callback of the guide request sent by c_2.
package com.vivo.push.d;

import com.vivo.push.restructure.request.RequestCallback;

final class d_2 implements RequestCallback {
    private final c_2 runnable;

    d_2(c_2 runnable) {
        this.runnable = runnable;
    }

    @Override
    public void a(int code) {
        runnable.b.onStateChanged(code);
    }
}
