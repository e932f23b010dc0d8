// Stands in for vivo push client's "show notification guide" request.
package com.vivo.push.d;

public final class a_2 {
    public final g_2 a;

    public a_2(g_2 params) {
        this.a = params;
    }
}
