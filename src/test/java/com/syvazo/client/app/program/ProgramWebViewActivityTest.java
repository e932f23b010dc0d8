/*
 * Drives ProgramWebViewActivity through the programWebView bridge of MainActivity. The tests cover
 * opening and closing, storage seeding, back-button visibility, the back key, file choosing, the
 * offline page and home detection. open calls the bridge, takes the intent it started for result
 * with code 10, builds the screen from it, and stores the screen and its platform WebView in
 * fields every helper uses. open must therefore run first in each test. page reports a load to the
 * WebViewClient and then advances the main looper 500 ms so delayed updates have run. Two optional
 * shadows log every evaluated script or capture the result code at the first finish.
 * GlobalNetworkStatus is static and is reset after each test.
 */
package com.syvazo.client.app.program;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.syvazo.client.app.AppTestBase;
import com.syvazo.client.app.MainActivity;
import com.syvazo.client.app.R;
import com.syvazo.client.app.common.GlobalNetworkStatus;
import com.syvazo.client.app.component.NtiWebView;
import com.syvazo.client.app.service.ProgramJsService;
import com.syvazo.client.app.utils.ImageUtils;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ProgramWebViewActivityTest extends AppTestBase {

    /**
     * A is the first page opened, and HOME is the home page passed to the bridge.
     */
    private static final String A = "https://app.example/a.html", HOME = "https://app.example/home";

    private MainActivity main;
    private ProgramWebViewActivity screen;
    private WebView sys;
    /**
     * Set by the file chooser callback; it is null after a cancelled choice.
     */
    private Uri[] picked;

    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** As on a device, the caller gets the result set when the screen first finishes. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * Static so it outlives the activity; stays null until a screen finishes under this
         * shadow.
         */
        static Integer resultCode;

        @Implementation
        protected void finish() {
            // isFinishing is false only on the first call, so later finish calls cannot overwrite
            // the captured code.
            if (!isFinishing()) {
                resultCode = getResultCode();
            }
            super.finish();
        }
    }

    /**
     * Answers every query with one row whose DATA column is path, so any image Uri on its
     * authority resolves to that file.
     */
    public static class Gallery extends ContentProvider {
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void resetNetwork() {
        GlobalNetworkStatus.resetNetWorkConnect();
    }

    private static WebView sys(View ntiWebView) {
        return (WebView) ((NtiWebView) ntiWebView).getView();
    }

    private WebView mainView() {
        return sys(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Builds MainActivity once and then reuses it, so each call reads the same bridge object.
     */
    private ProgramJsService service() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return (ProgramJsService) shadowOf(mainView()).getJavascriptInterface("programWebView");
    }

    private Intent startedFor10() {
        // Pops the next start-for-result from MainActivity and requires request code 10.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        return started.intent;
    }

    private ActivityController<ProgramWebViewActivity> open(String storages, String callBackJs) {
        // The bridge must answer "success"; storages is a JSON object of items to seed, and
        // callBackJs is script for the main page.
        assertEquals("success", service().startAndInitStorage(A, HOME, "Cloud", storages, callBackJs));
        ActivityController<ProgramWebViewActivity> controller =
                Robolectric.buildActivity(ProgramWebViewActivity.class, startedFor10()).setup();
        screen = controller.get();
        sys = sys(screen.findViewById(R.id.program_webView));
        return controller;
    }

    private void page(String url) {
        // Reports started then finished, as the engine does for one load, without loading
        // anything.
        shadowOf(sys).getWebViewClient().onPageStarted(sys, url, null);
        shadowOf(sys).getWebViewClient().onPageFinished(sys, url);
        // 500 ms lets work the screen posts with a delay, such as back-button updates, run before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private int back() {
        return screen.findViewById(R.id.btn_prg_back).getVisibility();
    }

    @Test
    @Config(shadows = ScriptLog.class)
    public void startShowsAppSeedsStorageOnceHomeAndCloseCallBack() {
        service().start(A, HOME, "Cloud");
        Intent plain = startedFor10();
        assertEquals(ProgramWebViewActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(A, plain.getStringExtra("currentUrl"));
        assertEquals(HOME, plain.getStringExtra("homeUrl"));
        assertEquals("Cloud", plain.getStringExtra("appTitle"));

        // Seeds one item, token = abc, and registers onClosed() to run in the main page.
        ActivityController<ProgramWebViewActivity> controller = open("{\"token\":\"abc\"}", "onClosed()");
        assertEquals("Cloud", ((android.widget.TextView) screen.findViewById(R.id.text_prg_title)).getText().toString());
        assertEquals(A, shadowOf(sys).getLastLoadedUrl());
        // Clears the log so only scripts from the two page loads below are counted.
        ScriptLog.scripts.clear();
        page(A);
        page("https://app.example/b.html");
        List<String> seeded = new ArrayList<>();
        for (String script : ScriptLog.scripts) {
            if (script.contains("Storage.setItem")) {
                seeded.add(script);
            }
        }
        // Although two pages finished, the item is written exactly once into localStorage and once
        // into sessionStorage.
        assertEquals(List.of("localStorage.setItem('token', 'abc');", "sessionStorage.setItem('token', 'abc');"), seeded);

        screen.findViewById(R.id.btn_prg_home).performClick();
        assertEquals(HOME, shadowOf(sys).getLastLoadedUrl());
        // Going home hides the back button.
        assertEquals(View.GONE, back());

        CookieManager.getInstance().setCookie("https://app.example", "sid=1");
        screen.findViewById(R.id.btn_prg_close).performClick();
        // Closing clears cookies, so the cookie set above is gone.
        assertNull(CookieManager.getInstance().getCookie("https://app.example"));
        assertTrue(screen.isFinishing());
        // Close finishes the screen with result code 10 and resultData "close".
        assertEquals(10, shadowOf(screen).getResultCode());
        assertEquals("close", shadowOf(screen).getResultIntent().getStringExtra("resultData"));
        // The callback script has not run yet at finish; it runs only when the screen is
        // destroyed.
        assertNotEquals("onClosed()", shadowOf(mainView()).getLastEvaluatedJavascript());
        controller.destroy();
        assertEquals("onClosed()", shadowOf(mainView()).getLastEvaluatedJavascript());
    }

    @Test
    public void backButtonFollowsHistory() {
        open(null, null);
        // Before any page finishes, and on the first page, there is nowhere to go back to.
        assertEquals(View.GONE, back());
        page(A);
        assertEquals(View.GONE, back());
        page("https://app.example/b.html");
        assertEquals(View.VISIBLE, back());
        // The back button loads the previous page, A, rather than calling goBack.
        screen.findViewById(R.id.btn_prg_back).performClick();
        assertEquals(A, shadowOf(sys).getLastLoadedUrl());
        page(A);
        assertEquals(View.GONE, back());
        page("https://app.example/c.html");
        assertEquals(View.VISIBLE, back());
        screen.findViewById(R.id.btn_prg_home).performClick();
        assertEquals(View.GONE, back());
        page(HOME);
        // On the home page the button stays hidden, and the back key closes the screen.
        assertEquals(View.GONE, back());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private void script(String method, String... args) throws Exception {
        Object bridge = shadowOf(sys).getJavascriptInterface("IframeUrlChangeInterface");
        // Looks the method up by name with one String parameter per argument, as the page bridge
        // declares it.
        Method call = bridge.getClass().getMethod(method, Collections.nCopies(args.length, String.class).toArray(new Class<?>[0]));
        // setAccessible lets the call succeed even if the bridge class is not public.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
    }

    private void backAnsweredNothingDone() {
        screen.onBackPressed();
        // The back key asks the page to go back inside its iframes by running a script that
        // returns its result as JSON.
        assertTrue(shadowOf(sys).getLastEvaluatedJavascript().endsWith("return JSON.stringify(result);})();"));
        // The value arrives JSON-encoded, as evaluateJavascript delivers strings: a quoted string
        // whose content is {"executed":false,"type":"none"}.
        shadowOf(sys).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"executed\\\":false,\\\"type\\\":\\\"none\\\"}\"");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Even when the page reports nothing done, one back press spends one step and the screen
        // stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(shadows = ResultAtFinish.class)
    public void backKeyWalksEngineHistoryThenIframesThenCloses() throws Exception {
        open(null, null);
        for (String url : new String[]{A, "https://app.example/b.html", "https://app.example/c.html"}) {
            // Each URL goes into the shadow's history so goBack has entries to return to.
            shadowOf(sys).pushEntryToHistory(url);
            page(url);
        }
        // The engine reports each page of its own history well within the 500 ms of a back navigation.
        screen.onBackPressed();
        // Reports the page goBack landed on, since the shadow fires no client callbacks itself.
        page(sys.getUrl());
        assertEquals(View.VISIBLE, back());
        screen.onBackPressed();
        page(sys.getUrl());
        assertEquals(A, sys.getUrl());
        // Back at A the engine history is spent and the back button hides.
        assertEquals(View.GONE, back());

        // The page script reports two iframe pages, as its src observer does.
        for (String frame : new String[]{"https://app.example/f1.html", "https://app.example/f2.html"}) {
            // Each frame is first reported as a forward navigation and then as detected, giving
            // two iframe entries.
            script("onIframeNavigation", "frame", frame, "forward");
            script("onIframeNavigationDetected");
        }
        // Iframe entries alone make the back button visible again on A.
        assertEquals(View.VISIBLE, back());
        backAnsweredNothingDone();
        backAnsweredNothingDone();
        // After two back presses, one per iframe entry, the third closes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The result code the caller receives is RESULT_CLOSE_PRO.
        assertEquals(ProgramWebViewActivity.RESULT_CLOSE_PRO, ResultAtFinish.resultCode);
        // No page other than A was loaded along the way.
        assertEquals(A, shadowOf(sys).getLastLoadedUrl());
    }

    private final WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    };

    private Intent choose() {
        NtiWebView view = screen.findViewById(R.id.program_webView);
        // onShowFileChooser must return true; the lambda stores whatever Uri array the screen
        // delivers.
        assertTrue(view.getWebChromeClient().onShowFileChooser(view, uris -> picked = uris, images));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser is started for result with request code 10000.
        assertEquals(10000, started.requestCode);
        return started.intent;
    }

    @Test
    public void fileInputGetsGalleryOrCameraPictureCompressed() throws Exception {
        open(null, null);
        // Directory where the screen places the file it hands to the page.
        File target = new File(Environment.getExternalStorageDirectory(), "ntiClient/image");
        int[] pixels = new int[600 * 600];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Opaque random pixels from a fixed seed barely compress: 600 × 600 pixels at 4 bytes
            // each is about 1.4 MB raw. The PNG therefore stays over 200 KiB, and the compression
            // step must act.
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        File big = new File(screen.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(big.length() > 200 * 1024);
        Gallery.path = big.getPath();
        // Registers Gallery under gallery.test, so the picked content Uri below resolves to the
        // large PNG.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");

        Intent chooser = choose();
        // The chooser wraps an ACTION_PICK intent as its main choice.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        assertEquals(Uri.fromFile(new File(target, "pic.jpg")), picked[0]);
        // The gallery picture comes back renamed to pic.jpg in the target directory, at most 200 ×
        // 1024 = 204800 bytes.
        assertTrue(new File(target, "pic.jpg").length() <= 200 * 1024);

        chooser = choose();
        // The camera is offered as the first extra choice, with a file Uri in EXTRA_OUTPUT for the
        // photo.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        // Writes three bytes where the camera would save its photo.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // A camera result carries no data Intent; the screen uses the file it named.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("file", picked[0].getScheme());
        File sent = new File(picked[0].getPath());
        assertEquals(target, sent.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(sent.toPath()));
        // The photo is moved into the target directory with its bytes unchanged: a 3-byte file is
        // far under the size limit.
        assertFalse(shot.exists());

        shadowOf(screen).receiveResult(choose(), Activity.RESULT_CANCELED, null);
        // A cancelled choice hands the page null.
        assertNull(picked);
    }

    @Test
    public void offlinePageOnTouchAndConnectivityChanges() {
        open(null, null);
        ConnectivityManager cm = screen.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast marks the connection as lost.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalNetworkStatus.isNetWorkConnectLost());

        // While lost, a finger lift loads the offline HTML with the offline_sub drawable inlined
        // as base64 PNG.
        sys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowWebView.LoadData offline = shadowOf(sys).getLastLoadData();
        String image = ImageUtils.toBase64String(BitmapFactory.decodeResource(screen.getResources(), R.drawable.offline_sub));
        assertTrue(offline.data.contains("<img src=\"data:image/png;base64," + image + "\">"));

        // A connected Wi-Fi network plus a broadcast clears the lost flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalNetworkStatus.isNetWorkConnectLost());

        // The flag is set by hand while the connectivity manager reports a connected network.
        GlobalNetworkStatus.lostNetWorkConnect();
        sys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The touch then loads no new offline page and leaves the flag cleared.
        assertSame(offline, shadowOf(sys).getLastLoadData());
        assertFalse(GlobalNetworkStatus.isNetWorkConnectLost());
    }

    private void request(String url, boolean mainFrame) {
        // The request is built with GET and empty headers, and the client's return value is
        // ignored.
        shadowOf(sys).getWebViewClient().shouldInterceptRequest(sys, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    @Test
    public void onlySubFramePageRequestsCountAsIframeHistory() {
        open(null, null);
        page(A);
        // Style, script, image and JSON requests from sub-frames never count as iframe pages.
        for (String url : new String[]{"https://app.example/s.css", "https://app.example/m.js", "https://app.example/i.png", "https://app.example/d.json"}) {
            request(url, false);
        }
        // A main-frame request does not count either.
        request("https://app.example/b.html", true);
        request("https://app.example/frame/page.html", false);
        // A single sub-frame page request still leaves the back button hidden.
        assertEquals(View.GONE, back());
        request("https://app.example/api?a=1", false);
        // A second sub-frame request without a file extension shows the back button.
        assertEquals(View.VISIBLE, back());
    }

    @Test
    public void backOnHomePageClosesWhateverTheUrlSpelling() {
        open(null, null);
        page(A);
        shadowOf(sys).setCanGoBack(true);
        screen.onBackPressed();
        // With history available, back calls goBack once and keeps the screen open.
        assertEquals(1, shadowOf(sys).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // HOME written with http, a www prefix, an upper-case host, a trailing slash, a query and
        // a fragment.
        sys.loadUrl("http://www.App.example/home/?x=1#top");
        screen.onBackPressed();
        assertEquals(1, shadowOf(sys).getGoBackInvocations());
        // This spelling is still treated as the home page: back closes the screen without another
        // goBack, although canGoBack is still true.
        assertTrue(screen.isFinishing());
    }
}
