/*
 * Tests MainActivity through its web view's Robolectric shadow and the "clientJs" service. It
 * covers the home page, link routing, back handling, the manifest version, scan results,
 * downloads, night mode and cache size. At most one MainActivity is live at a time, because start
 * and the After step close the previous one. A night mode change therefore recreates only that one
 * screen.
 */
package com.syvazo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.syvazo.client.app.component.NtiWebView;
import com.syvazo.client.app.service.AndroidJsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

public class MainScreenTest extends AppTestBase {

    /**
     * Controller of the live screen, or null once it has been closed.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** AppCompat recreates every live activity when the default night mode changes: none is left live. */
    @After
    public void closeScreenAndResetNightMode() {
        if (controller != null) {
            controller.close();
        }
        // the mode MainActivity applies at start when none is stored
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Closing the previous screen first keeps a single live activity for night mode recreation.
     */
    private android.webkit.WebView start() {
        if (controller != null) {
            controller.close();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The NtiWebView is the content root. Under Robolectric its getView is the platform
        // WebView, whose shadow records loads, history and interfaces.
        return (android.webkit.WebView) ((NtiWebView) content.getChildAt(0)).getView();
    }

    private AndroidJsService clientJs(android.webkit.WebView view) {
        // Returns the injected object, which the tests call directly, as a page would.
        return (AndroidJsService) shadowOf(view).getJavascriptInterface("clientJs");
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as a posted recreate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homePageWithServicesBackWalksHistoryAndLinksGoToTheirApps() {
        android.webkit.WebView view = start();
        ShadowWebView web = shadowOf(view);
        assertEquals(activity.getString(R.string.home_url), web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("clientJs") instanceof AndroidJsService);
        // no file page loads here and reads local files beside the injected services
        assertFalse(view.getSettings().getAllowFileAccess());
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());

        // Two history entries give exactly one step back for the back checks at the end.
        web.pushEntryToHistory(activity.getString(R.string.home_url));
        web.pushEntryToHistory("https://app.example/client/a");
        // a page link: http(s) loads in the view
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example/client/a"));
        assertEquals("https://app.example/client/a", web.getLastLoadedUrl());
        // tel: with no app to take it goes nowhere, with one it goes there
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        // No activity resolves tel: yet, so nothing starts, although the URL still counts as
        // handled.
        assertNull(app().getNextStartedActivity());
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        // Registering a handler makes the same URL resolve, so it now starts as ACTION_VIEW with
        // the tel: data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(tel, dialer);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        Intent started = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:10086", started.getDataString());

        // back with history goes back and stays, with none leaves
        activity.onBackPressed();
        // The first back uses the one history step. The second finds none, so the activity
        // finishes and goBack is not called again.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionInfoGivesManifestVersion() throws Exception {
        JSONObject info = new JSONObject(clientJs(start()).versionInfo());
        // The test app's manifest gives version name 1.0 and version code 1.
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
    }

    @Test
    public void scanResultReachesThePageQuoted() {
        android.webkit.WebView view = start();
        clientJs(view).toScan();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 matches the code MainActivity checks for a SCAN_RESULT.
        assertEquals(2, scan.requestCode);
        assertEquals(QrScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        String before = shadowOf(view).getLastEvaluatedJavascript();
        // A cancelled result with no data must leave the last evaluated script unchanged.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, shadowOf(view).getLastEvaluatedJavascript());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "say \"hi\""));
        // JSONObject.quote escapes the inner quotes, so the payload stays a single JS string
        // argument.
        assertEquals("getScan(\"say \\\"hi\\\"\")", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void downloadOpensOnlyWebLinks() {
        AndroidJsService clientJs = clientJs(start());
        // javascript: and file: links must start nothing; only the https link opens, as
        // ACTION_VIEW.
        clientJs.download("javascript:alert(1)");
        clientJs.download("file:///sdcard/a.apk");
        assertNull(app().getNextStartedActivity());
        clientJs.download("https://app.example/a.apk");
        Intent open = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://app.example/a.apk", open.getDataString());
    }

    @Test
    public void nightModeIsStoredAppliedAndRestored() {
        AndroidJsService clientJs = clientJs(start());
        // A fresh start reports 1. Through clientJs, 2 maps to night, 1 to day and 3 to following
        // the system.
        assertEquals(1, clientJs.getDefaultNightMode());
        // the screen is recreated in the new mode (a posted recreate, as on a device)
        clientJs.setDefaultNightMode(2);
        // idle lets the posted recreate run before the mode is read back.
        idle();
        assertEquals(2, clientJs.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // isNightModeEnabled reads the recreated screen's configuration, so it follows the applied
        // mode.
        assertTrue(clientJs.isNightModeEnabled());
        clientJs.setDefaultNightMode(1);
        idle();
        assertEquals(1, clientJs.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(clientJs.isNightModeEnabled());
        clientJs.setDefaultNightMode(3);
        idle();
        assertEquals(3, clientJs.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // the stored mode applies again at the next start
        clientJs.setDefaultNightMode(2);
        idle();
        // Closing the screen and resetting the global default stand for a fresh start, so only the
        // stored value can turn night mode back on.
        controller.close();
        controller = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        clientJs = clientJs(start());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(clientJs.isNightModeEnabled());
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        android.webkit.WebView view = start();
        AndroidJsService clientJs = clientJs(view);
        // 1024 bytes in the internal cache plus 512 bytes in a nested external folder give 1536
        // bytes, shown as 1.5KB; the subfolder exercises the recursive walk.
        write(new File(activity.getCacheDir(), "a"), 1024);
        write(new File(activity.getExternalCacheDir(), "d/b"), 512);
        assertEquals("1.5KB", clientJs.getCacheSize());
        clientJs.clearCache();
        // Clearing empties both folders, so the size drops to 0B, and the web view's cache clear
        // is requested as well.
        assertEquals("0B", clientJs.getCacheSize());
        assertTrue(shadowOf(view).wasClearCacheCalled());
    }

    private static void write(File file, int bytes) throws Exception {
        // Creates missing parent folders, such as d, then writes that many zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
