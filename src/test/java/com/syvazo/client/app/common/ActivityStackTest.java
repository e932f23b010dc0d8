/*
 * Checks the app-wide activity stack held by AppApplication and the two lifecycle listener
 * registries. The stack is static, so the test first pops everything left by earlier tests, then
 * stacks MainActivity and two program screens. It checks the top, re-activation by class, killing
 * by class and popping. Listeners are then registered under key "t" or as once-only, and the test
 * destroys activities to see which listeners fire. Keyed listeners run on each destroy, once-only
 * ones only on the first; the program registry's keyed listener fires even when MainActivity is
 * destroyed. removeListeners drops the "t" entries so they cannot fire in later tests.
 */
package com.syvazo.client.app.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvazo.client.app.AppApplication;
import com.syvazo.client.app.AppTestBase;
import com.syvazo.client.app.MainActivity;
import com.syvazo.client.app.program.ProgramWebActivityLifecycleCallbackRegister;
import com.syvazo.client.app.program.ProgramWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackTest extends AppTestBase {

    @After
    public void removeListeners() {
        ActivityLifecycleCallbackRegister.remove("t");
        ProgramWebActivityLifecycleCallbackRegister.remove("t");
    }

    @Test
    public void screensStackUpAndAreKilledByClass() {
        ActivityStackWrapper stack = AppApplication.activityStack();
        // Empties the shared stack so its top is known before this test builds screens.
        while (stack.getTopActivity() != null) {
            stack.removeTopActivity();
        }
        var main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra("currentUrl", "https://a.example/");
        var p1 = Robolectric.buildActivity(ProgramWebViewActivity.class, intent).setup();
        var p2 = Robolectric.buildActivity(ProgramWebViewActivity.class, intent).setup().get();
        assertSame(p2, stack.getTopActivity());
        assertSame(p2, ActivityManager.currentActivity());
        // active starts the class again from the top activity, so the start is recorded on p2's
        // shadow.
        stack.active(ProgramWebViewActivity.class);
        assertEquals(ProgramWebViewActivity.class.getName(),
                shadowOf(p2).getNextStartedActivity().getComponent().getClassName());

        // kill finishes every stacked instance of the class, leaving MainActivity on top.
        stack.kill(ProgramWebViewActivity.class);
        assertTrue(p1.get().isFinishing() && p2.isFinishing());
        assertSame(main.get(), stack.getTopActivity());
        stack.removeTopActivity();
        assertTrue(main.get().isFinishing());
        assertNull(stack.getTopActivity());

        List<String> calls = new ArrayList<>();
        // The listener receives the destroyed activity; the suffix records whether it was p1.
        ActivityLifecycleCallbackRegister.registration("t", a -> calls.add("typed" + (a == p1.get())));
        ActivityLifecycleCallbackRegister.registrationOnce(a -> calls.add("once"));
        ProgramWebActivityLifecycleCallbackRegister.registration("t", a -> calls.add("pTyped"));
        ProgramWebActivityLifecycleCallbackRegister.registrationOnce(a -> calls.add("pOnce"));
        p1.destroy();
        // containsAll, because the order across the two registries is not fixed here.
        assertTrue(calls.containsAll(List.of("typedtrue", "once", "pTyped", "pOnce")));
        calls.clear();
        main.destroy();
        // On the second destroy the once-only listeners are gone and only the keyed ones run, in
        // this order.
        assertEquals(List.of("typedfalse", "pTyped"), calls);
    }
}
