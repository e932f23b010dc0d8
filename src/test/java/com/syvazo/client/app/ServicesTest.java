/*
 * Tests the JavaScript bridge objects that MainActivity's web view registers, calling each by its
 * interface name as page script would. Each test then checks what the call caused: started
 * intents, permission requests, dialogs, settings screens, values read back, or script run in the
 * main page. service builds MainActivity on first use and keeps it and its inner platform WebView
 * in fields. Any check on the view's evaluated script must therefore come after a service call in
 * the same test, and closeMain tears the activity down afterwards. Installed packages,
 * notification state and settings values are set through Robolectric shadows before the bridge is
 * called.
 */
package com.syvazo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.igexin.sdk.PushManager;
import com.android.dingtalk.share.ddsharemodule.ShareConstant;
import com.syvazo.client.app.component.NtiWebView;
import com.syvazo.client.app.ddauth.DDAuthActivity;
import com.syvazo.client.app.service.DDAuthJsService;
import com.syvazo.client.app.service.DDShareJsService;
import com.syvazo.client.app.service.LoginSuccessJsService;
import com.syvazo.client.app.service.WXShareJsService;
import com.syvazo.client.app.service.oringin.CallAdrdoidCid;
import com.syvazo.client.app.service.oringin.LocalStorage;
import com.syvazo.client.app.service.oringin.MyPhone;
import com.syvazo.client.app.service.oringin.NotificationInfo;
import com.syvazo.client.app.service.oringin.OpenNotification;
import com.syvazo.client.app.wxauth.WechatShareManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ServicesTest extends AppTestBase {

    /**
     * Its shadow records activities started from any context in one queue, which the tests read
     * back with getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the first service call in a test, so closeMain can skip tests that never
     * built the screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * The platform WebView inside MainActivity's NtiWebView; its shadow holds the registered
     * interfaces and the last evaluated script.
     */
    private android.webkit.WebView view;

    @SuppressWarnings("unchecked")
    private <T> T service(String name) {
        if (main == null) {
            // setup runs create, start and resume, so the web view and its interfaces exist before
            // they are looked up.
            main = Robolectric.buildActivity(MainActivity.class).setup();
            ViewGroup content = main.get().findViewById(android.R.id.content);
            // Relies on the first child of the content view being the NtiWebView.
            view = (android.webkit.WebView) ((NtiWebView) content.getChildAt(0)).getView();
        }
        return (T) shadowOf(view).getJavascriptInterface(name);
    }

    /**
     * The same number goes into versionCode and into the metadata under DD_SDK_VERSION_META_KEY,
     * so either kind of version check sees it. A null signature leaves signatures null. The share
     * test relies on a later install of the same package replacing the earlier one.
     */
    private void install(String pkg, int versionCode, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt(ShareConstant.DD_SDK_VERSION_META_KEY, versionCode);
        info.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void notifications(boolean on) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(on);
    }

    /**
     * Drains the whole started-activity queue and returns the last notification-settings intent,
     * or null if there was none. Other intents are dropped too, so later getNextStartedActivity
     * calls see only newer starts.
     */
    private Intent settingsOpened() {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            found = Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void dingTalkLoginSendsRequestAndAuthCodeReachesPage() {
        // Installs the rimet package with no signature before calling auth.
        install("com.alibaba.android.rimet", 2, null);
        DDAuthJsService auth = service("DDAuth");
        auth.auth();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.alibaba.android.rimet.action.LOGIN", login.getAction());
        assertEquals("com.alibaba.android.rimet", login.getPackage());
        assertEquals("code", login.getStringExtra("response_type"));
        // The scope is expected already percent-encoded, with %20 for the space.
        assertEquals("openid%20corpid", login.getStringExtra("scope"));
        assertEquals(app.getPackageName(), login.getStringExtra("callback_package"));

        // With no authCode extra the screen must finish and run nothing in the main page, so the
        // last evaluated script stays null.
        DDAuthActivity none = Robolectric.buildActivity(DDAuthActivity.class, new Intent()).setup().get();
        assertTrue(none.isFinishing());
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        // The code contains a double quote, which must reach the page escaped inside a JavaScript
        // string literal.
        DDAuthActivity answer = Robolectric.buildActivity(DDAuthActivity.class,
                new Intent().putExtra("authCode", "c\"1")).setup().get();
        assertTrue(answer.isFinishing());
        // As text this is getDDAuthCode("c\"1"), with the quote escaped.
        assertEquals("getDDAuthCode(\"c\\\"1\")", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void dingTalkShareAnswersWhyNotOrSendsThePage() {
        DDShareJsService share = service("ddMsgShare");
        // Send returns an empty string when it starts the share and a reason message otherwise.
        // With no rimet package installed it returns the not-installed message.
        assertEquals("手机未安装钉钉", share.Send("T", "https://a.example/p", "", "C"));
        // Version 0 is too old, so Send returns the unsupported-version message and starts
        // nothing.
        install("com.alibaba.android.rimet", 0, null);
        assertEquals("当前钉钉版本不支持分享到好友", share.Send("T", "https://a.example/p", "", "C"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Reinstalling with SDK_VERSION as the metadata version passes the check.
        install("com.alibaba.android.rimet", ShareConstant.SDK_VERSION, null);
        assertEquals("", share.Send("T", "https://a.example/p", "", "C"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareConstant.DD_ENTER_ACTIVITY_SCHEME, sent.getDataString());
        assertEquals("T", sent.getStringExtra(ShareConstant.EXTRA_AP_OBJECT_TITLE));
        assertEquals("https://a.example/p", sent.getStringExtra(ShareConstant.EXTRA_WEB_PAGE_OBJECT_URL));
    }

    @Test
    public void weChatShareGoesToChatOrMoments() throws Exception {
        // Clears the static mInstance field so no WechatShareManager state from another test in
        // the same JVM carries over.
        ReflectionHelpers.setStaticField(WechatShareManager.class, "mInstance", null);
        WXShareJsService share = service("wxMsgShare");
        // Before the com.tencent.mm package exists, Send answers "error" and starts nothing.
        assertEquals("error", share.Send("T", "https://a.example/p", "httpx://no-fetch", "C", "0"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Reads the signature the SDK compares against, so the fake package below passes the SDK's
        // signature check.
        String cert = ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        install("com.tencent.mm", 1, new Signature(cert));
        // The last argument selects the scene: "0" must send scene 0 and "1" scene 1. The -1
        // default catches a missing extra.
        for (String chat : new String[]{"0", "1"}) {
            assertEquals("", share.Send("T", "https://a.example/p", "httpx://no-fetch", "C", chat));
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            assertEquals(chat.equals("0") ? 0 : 1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("T", sent.getStringExtra("_wxobject_title"));
            assertEquals("https://a.example/p", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        }
    }

    @Test
    public void loginSuccessAsksPermissionsAndOpensNotificationSettingsWhenOff() {
        LoginSuccessJsService login = service("loginJs");
        // Notifications off, so success must also open the notification settings screen.
        notifications(false);
        login.success();
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The first success asks for the permissions at once with request code 1.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        // storage is asked at once the first time; after a denial its explanation comes first
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // With no rationale flag set, no explanation dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getPackageName(), settingsOpened().getStringExtra(Settings.EXTRA_APP_PACKAGE));
        notifications(true);
        // Now notifications are on and storage is flagged for rationale, so the second call shows
        // a dialog and opens no settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        login.success();
        assertNull(settingsOpened());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pageKeepsValuesByKey() {
        LocalStorage store = service("ntiHttpStore");
        store.saveHttpStore("servicesTest.k", "v1");
        assertEquals("v1", store.getHttpStore("servicesTest.k"));
        // An unknown key reads back as an empty string, not null.
        assertEquals("", store.getHttpStore("servicesTest.unknown"));
    }

    @Test
    public void pushIdDeviceInfoAndNotificationPermission() throws Exception {
        CallAdrdoidCid cid = service("callAdrdoid");
        String id = PushManager.getInstance().getClientid(app);
        // The bridge must return the push SDK's client id for this app; the null check keeps two
        // nulls from passing as equal.
        assertTrue(id != null && id.equals(cid.runAndroid()));

        // clientInfo reports ANDROID_ID as uuid and the global device_name as deviceName.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        Settings.Global.putString(app.getContentResolver(), "device_name", "My phone");
        MyPhone phone = service("myPhone");
        JSONObject info = new JSONObject(phone.clientInfo());
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("id-1", info.getString("uuid"));
        assertEquals(Build.DEVICE, info.getString("device"));
        assertEquals("My phone", info.getString("deviceName"));
        // getDevice joins brand, model and the same ANDROID_ID into one fixed-format string.
        assertEquals("brand:" + Build.BRAND + ", model:" + Build.MODEL + ", uuid:id-1", phone.getDevice());

        NotificationInfo perm = service("notificationInfo");
        notifications(false);
        assertFalse(perm.getNotificationPerm());
        notifications(true);
        assertTrue(perm.getNotificationPerm());
        ((OpenNotification) service("wqy")).openNotificationPerm();
        // The settings intent that openNotificationPerm starts must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settingsOpened().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
