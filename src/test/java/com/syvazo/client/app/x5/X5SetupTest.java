package com.syvazo.client.app.x5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.syvazo.client.app.AppTestBase;
import com.syvazo.client.app.utils.AppUtils;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

// QbSdk reads the process name from /proc/self/cmdline: on the JVM, the java binary.
@Config(shadows = X5SetupTest.ShadowQbSdk.class)
public class X5SetupTest extends AppTestBase {

    @Implements(QbSdk.class)
    public static class ShadowQbSdk {
        static String process;
        static int inits;

        @Implementation
        protected static String getCurrentProcessName(Context context) {
            return process != null ? process : context.getPackageName();
        }

        @Implementation
        protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
            inits++;
        }
    }

    @After
    public void reset() {
        ShadowQbSdk.process = null;
        ShadowQbSdk.inits = 0;
    }

    @Test
    public void onlyTheMainProcessPreparesX5() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(X5ProcessInitService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, ShadowQbSdk.inits);

        ShadowQbSdk.process = app.getPackageName() + ":web";
        X5Utils.initTencentX5WebView(app, app);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, ShadowQbSdk.inits);

        assertTrue(AppUtils.isMainProcess(app));
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(ShadowQbSdk.process, Process.myPid(), null)));
        assertFalse(AppUtils.isMainProcess(app));
    }
}
