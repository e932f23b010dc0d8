/*
 * Runnable submitted by b_2's two-argument a. It checks that the activity is present, not
 * finishing and has a visible decor view, then tests two further conditions. On the first failure
 * it reports 8105, 8106 or 8107 to the listener and stops. Only when all checks pass does it build
 * an a_2 request holding v.a() and the notification state from w.a. It then wraps that request
 * with a d_2 given this runnable and 3000L and submits it.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.view.View;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

/**
 * 执行显示引导弹窗任务
 */
final class c_2 implements Runnable {
    final Activity a;
    final IPushActionListener b;
    final b_2 c;

    c_2(b_2 owner, Activity activity, IPushActionListener listener) {
        this.c = owner;
        this.a = activity;
        this.b = listener;
    }

    @Override
    public final void run() {
        // 需要在activity存在的生命周期中调用,否则弹窗会失败，请重试
        boolean isActivityEffective = a != null && !a.isFinishing() && a.getWindow() != null
                && a.getWindow().getDecorView() != null
                && a.getWindow().getDecorView().getVisibility() == View.VISIBLE;

        // Checks run in order and later ones are skipped, so a finishing activity reports 8105
        // even if the other conditions would also fail.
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
                new g_2(v.a(), isNotifyEnabled));
        com.vivo.push.restructure.request.b_2 baseRequestCall = new com.vivo.push.restructure.request.b_2<>(request, new d_2(this),
                3000L);
        com.vivo.push.restructure.request.d_2.a().a(baseRequestCall);
    }

}
