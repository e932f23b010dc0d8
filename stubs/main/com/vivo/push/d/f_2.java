// Stands in for vivo push client's callback of the guide request sent by e_2.
package com.vivo.push.d;

import com.vivo.push.restructure.request.RequestCallback;

final class f_2 implements RequestCallback {
    private final e_2 runnable;

    f_2(e_2 runnable) {
        this.runnable = runnable;
    }

    @Override
    public void a(int code) {
        runnable.b.onStateChanged(code);
    }
}
