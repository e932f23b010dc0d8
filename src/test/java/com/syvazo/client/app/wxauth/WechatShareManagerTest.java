/*
 * Robolectric test that WechatShareManager turns each kind of share content into the intent that
 * the WeChat SDK starts. A WeChat package is installed with the signature that the SDK class
 * holds. Then a text, image, webpage and video share are sent in turn. The send helper takes the
 * started activity and checks its target package, scene and object type before each content check.
 * The manager is a singleton kept in the static field mInstance, so it is cleared before and after
 * the test to bind it to the current application.
 */
package com.syvazo.client.app.wxauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.syvazo.client.app.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

// Legacy graphics makes 100 KB thumbnails, over the SDK's 64 KB limit.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatShareManagerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        ReflectionHelpers.setStaticField(WechatShareManager.class, "mInstance", null);
    }

    /**
     * Returns the started intent for further checks; kind is matched, leading dot included, as the
     * suffix of the object identifier extra.
     */
    private Intent send(WechatShareManager.ShareContent content, int scene, String kind) {
        WechatShareManager.getInstance(app).shareByWebchat(content, scene);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(sent.getStringExtra("_wxobject_identifier_").endsWith(kind));
        return sent;
    }

    @Test
    public void eachKindIsSentToWeChat() throws Exception {
        reset();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        var manager = WechatShareManager.getInstance(app);
        assertEquals("hi", send(manager.getShareContentText("hi"), 0, ".WXTextObject")
                .getStringExtra("_wxtextobject_text"));
        // The same drawable PNG serves as the image file here and, through the local server, as
        // the webpage thumbnail.
        File png = new File("src/main/res/drawable/dialog_shape.png");
        assertNotNull(send(manager.getShareContentPicture(png.toURI().toString()), 1, ".WXImageObject")
                .getByteArrayExtra("_wximageobject_imageData"));
        // Port 0 lets the system pick a free port, which is read back below to build the thumbnail
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = Files.readAllBytes(png.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Intent page = send(manager.getShareContentWebpage("T", "C", "https://p.example/",
                "http://localhost:" + server.getAddress().getPort() + "/a.png"), 1, ".WXWebpageObject");
        // Stopping at once is fine because the intent, with its thumbnail bytes, was already
        // started inside send.
        server.stop(0);
        assertEquals("https://p.example/", page.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertNotNull(page.getByteArrayExtra("_wxobject_thumbdata"));
        Intent video = send(manager.getShareContentVideo("https://v.example/a.mp4"), 0, ".WXVideoObject");
        assertEquals("https://v.example/a.mp4", video.getStringExtra("_wxvideoobject_videoUrl"));
    }
}
