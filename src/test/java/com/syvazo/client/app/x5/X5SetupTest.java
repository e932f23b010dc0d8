/*
 * Robolectric tests of what app startup does for the X5 web engine, depending on the process it
 * runs in. In the main process, X5ProcessInitService is started and QbSdk reports its environment
 * as initialised. With QbSdk's process name shadowed to the ":web" process, no service is started.
 * Once ActivityManager lists this pid under that name, AppUtils.isMainProcess reports false.
 */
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

// The test JVM runs under the app's process name (stubs/bin/java), as the app's main process does.
public class X5SetupTest extends AppTestBase {

    @Implements(QbSdk.class)
    public static class ShadowWebProcess {
        @Implementation
        protected static String getCurrentProcessName(Context context) {
            return context.getPackageName() + ":web";
        }
    }

    @Test
    public void theMainProcessPreparesX5AtStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(X5ProcessInitService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(QbSdk.getIsInitX5Environment());
        assertTrue(AppUtils.isMainProcess(app));
    }

    @Test
    @Config(shadows = ShadowWebProcess.class)
    public void otherProcessesDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedService());

        // Gives this pid the ":web" name in ActivityManager's process list; with that,
        // isMainProcess must answer false.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":web", Process.myPid(), null)));
        assertFalse(AppUtils.isMainProcess(app));
    }
}
