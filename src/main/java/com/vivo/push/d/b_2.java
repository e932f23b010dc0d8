/*
 * Single shared entry point that hands guide-dialog work to a runnable. Both a methods return
 * silently on a null listener. Otherwise each passes a c_2 or e_2 to execute on the object g_2.a()
 * returns. The delayed variant first tests the stored time of its last accepted call; when m.a
 * rejects it, the variant reports 1002 at once without updating that time.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.os.SystemClock;

import com.vivo.push.IPushActionListener;
import com.vivo.push.m;
import com.vivo.push.util.t;

/**
 * 引导管理类
 */
public final class b_2 {
    /**
     * elapsedRealtime of the last accepted delayed call, 0 until one happens; written only after
     * the m.a check passes.
     */
    private long a = 0;

    private b_2() {
    }

    private static final class a_2 {
        private static final b_2 a = new b_2();
    }

    /**
     * 获取单例对象
     */
    public static b_2 a() {
        return a_2.a;
    }


    /**
     * 展示引导对话框
     *
     * @param activity 展示的activity
     * @param listener 监听器
     */
    public final void a(Activity activity, IPushActionListener listener) {
        if (listener == null) {
            return;
        }

        com.vivo.push.util.g_2.a().execute(new c_2(this, activity, listener));

    }

    /**
     * 尝试显示引导对话框，调用过于频繁时直接回调1002
     *
     * @param activity 展示的activity
     * @param listener 监听器
     * @param delay    传入引导请求的参数
     */
    public final void a(Activity activity, IPushActionListener listener, long delay) {
        if (listener == null) {
            return;
        }
        m.a();
        if (!m.a(a)) {
            t.c("NotifyGuideDialogManage", "tryShowGuideDialog: isCallingTooQuick, return");
            listener.onStateChanged(1002);
            return;
        }
        a = SystemClock.elapsedRealtime();
        com.vivo.push.util.g_2.a().execute(new e_2(this, activity, listener, delay));
    }
}
