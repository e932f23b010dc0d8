/*
 * Checks that a new NtiWebView, built on the application context, has a JavaScript interface
 * object under each listed name.
 */
package com.syvazo.client.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvazo.client.app.component.NtiWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JsServiceInjectionTest extends AppTestBase {

    @Test
    public void everyJsObjectServiceIsInjectedUnderItsName() {
        NtiWebView webView = new NtiWebView(RuntimeEnvironment.getApplication());
        android.webkit.WebView view = (android.webkit.WebView) webView.getView();
        for (String name : new String[]{"clientJs", "DDAuth", "ddMsgShare", "loginJs", "programWebView",
                "wxMsgShare", "callAdrdoid", "ntiHttpStore", "myPhone", "notificationInfo", "wqy"}) {
            // The name is used as the failure message, so a missing service is reported by name.
            assertTrue(name, shadowOf(view).getJavascriptInterface(name) != null);
        }
    }
}
