/*
 * Runnable submitted by b_2's three-argument a. It runs the same activity and condition checks as
 * c_2, reporting 8105, 8106 or 8107 to the listener on the first failure. On success it differs
 * from c_2 in two ways. The caller's delay c is passed as the first argument to g_2. An f_2 built
 * from this runnable serves as the callback handed to the request wrapper along with 3000L.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.view.View;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

final class e_2 implements Runnable {
    final Activity a;
    final IPushActionListener b;
    /**
     * Value received as delay in b_2.a and forwarded unchanged to g_2; its range is not checked
     * here.
     */
    final long c;
    final b_2 d;
    e_2(b_2 owner, Activity activity, IPushActionListener listener, long delay) {
        this.d = owner;
        this.a = activity;
        this.b = listener;
        this.c = delay;
    }

    @Override
    public final void run() {
        // 需要在activity存在的生命周期中调用,否则会失败，请重试
        boolean isActivityEffective = a != null && !a.isFinishing() && a.getWindow() != null
                && a.getWindow().getDecorView() != null
                && a.getWindow().getDecorView().getVisibility() == View.VISIBLE;

        int errorCode = 0;
        if (!isActivityEffective) {
            // 获取不到activity的生命周期
            errorCode = 8105;
        } else if (!com.vivo.push.restructure.a_2.a().g().a(16384)) {
            errorCode = 8106;
        } else if (com.vivo.push.restructure.a_2.a().f().b(a)) {
            errorCode = 8107;
        }

        if (errorCode != 0) {
            b.onStateChanged(errorCode);
            return;
        }

        boolean isNotifyEnabled = w.a(a);
        a_2 request = new a_2(
                new g_2(c, v.a(), isNotifyEnabled));
        f_2 baseRequestCall = new f_2(this);
        com.vivo.push.restructure.request.b_2 baseRequestBody = new com.vivo.push.restructure.request.b_2<>(request, baseRequestCall,
                3000L);
        com.vivo.push.restructure.request.d_2.a().a(baseRequestBody);
    }
}
