/*
 * Robolectric tests for two helpers, SecurityCheckerUtils.verifySignature and WebViewUtils. The
 * signature check is run twice: once before any signature is set, and once after installing a
 * package record with a made-up signature. Both runs must fail. The WebView test wraps a real
 * WebView in NtiWebView and reads back from Robolectric's ShadowWebView what each helper loaded,
 * registered or evaluated.
 */
package com.syvazo.client.app.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.syvazo.client.app.AppTestBase;
import com.syvazo.client.app.component.NtiWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class SecurityCheckerUtilsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void foreignOrMissingSignatureFailsTheCheck() {
        assertFalse(SecurityCheckerUtils.verifySignature(app));
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature("0123456789abcdef")});
        // installPackage replaces the app's package record, so the second check sees the hand-made
        // signature.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(SecurityCheckerUtils.verifySignature(app));
    }

    @Test
    public void webViewUtilsReachThePage() {
        NtiWebView webView = new NtiWebView(app);
        // shadowOf needs the platform WebView type to return a ShadowWebView, hence the cast of
        // getView.
        ShadowWebView view = shadowOf((android.webkit.WebView) webView.getView());
        WebViewUtils.addJsListener(webView, "onMsg");
        // addJsListener loads a javascript: URL that forwards each window message event's data to
        // the named global function.
        assertEquals("javascript:window.addEventListener('message', function(e) {window.onMsg(e.data)}, false)",
                view.getLastLoadedUrl());
        WebViewUtils.addJsObject(webView, "bridge", this);
        assertSame(this, view.getJavascriptInterface("bridge"));
        // callJs goes through evaluation, not loading, with the javascript: prefix added.
        WebViewUtils.callJs(webView, "f(1)");
        assertEquals("javascript:f(1)", view.getLastEvaluatedJavascript());
    }
}
