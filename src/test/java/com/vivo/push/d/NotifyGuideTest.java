/*
 * Tests the vivo notification guide call b_2.a().a, with and without a delay, against a push
 * system service stub set through a_2.setService. The listener puts each result code in a blocking
 * queue. The helper polls that queue for up to five seconds because answers may arrive from
 * another thread.
 */
package com.vivo.push.d;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syvazo.client.app.AppTestBase;
import com.vivo.push.restructure.PushSystemService;
import com.vivo.push.restructure.a_2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NotifyGuideTest extends AppTestBase {

    private final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

    @After
    public void removeService() {
        a_2.setService(null);
    }

    private int guide(Activity activity, Long delay) throws InterruptedException {
        if (delay == null) {
            b_2.a().a(activity, codes::add);
        } else {
            // Moves the clock 2001 ms so the delayed call is past the rate window left by the
            // previous accepted call; the no-delay overload is called without this.
            ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
            b_2.a().a(activity, codes::add, delay);
        }
        return codes.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void guideAnswersByActivityServiceAndRate() throws Exception {
        ReflectionHelpers.setField(b_2.a(), "a", 0L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        gone.finish();
        for (Long delay : new Long[]{null, 300L}) {
            a_2.setService(null);
            // Expected codes: 8106 with no service, 8105 for a finished activity, the service's
            // answer 7, and 8107 once the service refuses the activity.
            assertEquals(8106, guide(activity, delay));
            PushSystemService service = new PushSystemService(PushSystemService.CAPABILITY_GUIDE, 7);
            a_2.setService(service);
            assertEquals(8105, guide(gone, delay));
            assertEquals(7, guide(activity, delay));
            service.refuseGuideFor(activity);
            assertEquals(8107, guide(activity, delay));
        }
        // too soon; a refused call does not move the window
        b_2.a().a(activity, codes::add, 0L);
        assertEquals(Integer.valueOf(1002), codes.poll());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        b_2.a().a(activity, codes::add, 0L);
        assertEquals(Integer.valueOf(1002), codes.poll());
        // Counted from the last accepted call of the loop: at 0 ms and 1000 ms the answer is 1002,
        // and at 2001 ms the call goes through, so the still-refused activity gives 8107.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        b_2.a().a(activity, codes::add, 0L);
        assertEquals(Integer.valueOf(8107), codes.poll(5, TimeUnit.SECONDS));
    }
}
