/*
 * Drives the first-run consent flow on TempActivity. Refusing consent leads to a second dialog
 * that can show the privacy policy or exit the app. Agreement is remembered, so later launches go
 * straight to MainActivity. Policy pages open in WebViewActivity only after a 500 ms delay.
 */
package com.syvazo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvazo.client.app.component.NtiWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class FirstRunTest extends AppTestBase {
    /**
     * The pages the two policy links are expected to open.
     */
    private static final String TERMS = "https://app.example/client/My/versionDetail?type=1&hide=yes";
    private static final String PRIVACY = "https://app.example/client/My/versionDetail?type=2&hide=yes";
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Pops the next started intent, or returns null when none is left, so each call only sees
        // starts since the previous call.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Advances the main looper clock, running tasks that were posted with delays up to that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertOpens(Intent intent, String url) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void consentIsAskedUntilAgreedAndRefusalExitsOrShowsPolicy() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be TempActivity, not MainActivity.
        assertEquals(TempActivity.class.getName(), launch.getComponent().getClassName());

        Activity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("温馨提示", text(consent, R.id.title));
        assertEquals("同意", text(consent, R.id.yes));
        assertEquals("不同意", text(consent, R.id.no));

        // Refusing swaps the consent dialog for the refusal dialog.
        consent.findViewById(R.id.no).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(consent.isShowing());
        assertTrue(second.isShowing());
        assertEquals("查看协议", text(second, R.id.yes));
        // The refusal dialog's view-policy button brings consent back, but the privacy page opens
        // only after 500 ms.
        second.findViewById(R.id.yes).performClick();
        assertTrue(consent.isShowing());
        assertFalse(second.isShowing());
        assertNull(next());
        idle(500);
        assertOpens(next(), PRIVACY);

        // Refusing again shows the same refusal dialog; its other button exits, so TempActivity
        // finishes and nothing is started.
        consent.findViewById(R.id.no).performClick();
        assertEquals("退出应用", text(second, R.id.no));
        second.findViewById(R.id.no).performClick();
        assertTrue(temp.isFinishing());
        assertNull(next());

        // Not agreed: the next run asks again; agreeing is remembered.
        temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Agreeing closes the dialog, finishes TempActivity and starts MainActivity.
        consent.findViewById(R.id.yes).performClick();
        assertFalse(consent.isShowing());
        assertTrue(temp.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // Comparing the count of shown dialogs before and after proves the third launch shows
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(temp.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void policyLinksOpenOnePageAfterTheDelay() {
        ActivityController<TempActivity> controller = Robolectric.buildActivity(TempActivity.class).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan terms = null, privacy = null;
        // Spans are matched by their linked text; the privacy span is matched by suffix, so
        // characters before the name do not matter.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (linked.equals("用户服务条款")) terms = span;
            if (linked.endsWith("隐私政策")) privacy = span;
        }

        terms.onClick(message);
        // 499 ms is one millisecond short of the delay, so nothing has started yet.
        idle(499);
        assertNull(next());
        idle(1);
        Intent opened = next();
        assertOpens(opened, TERMS);

        // Once a page is opening, clicks are ignored until the screen is back in front.
        privacy.onClick(message);
        idle(500);
        assertNull(next());
        // Pausing and then resuming brings the screen back in front, which lets clicks count
        // again.
        controller.pause().resume();

        // A burst of clicks opens only the last one's page, 500 ms after it.
        terms.onClick(message);
        idle(300);
        privacy.onClick(message);
        // The second click restarts the wait, so its page is due at 800 ms. At 600 ms nothing has
        // opened; at 800 ms only the privacy page opens.
        idle(300);
        assertNull(next());
        idle(200);
        assertOpens(next(), PRIVACY);
        assertNull(next());

        // A launch still pending when the screen leaves and comes back is dropped.
        controller.pause().resume();
        privacy.onClick(message);
        controller.pause().resume();
        idle(1000);
        assertNull(next());

        // The intent captured earlier is replayed to check that WebViewActivity loads its url
        // extra. getView is cast to the platform WebView so that Robolectric's shadow can report
        // the last URL.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        NtiWebView webView = (NtiWebView) content.getChildAt(0);
        assertEquals(TERMS, shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
    }
}
