/*
 * Finds the JavaScript-facing service classes in the service package, creates one instance of each
 * and injects them into WebViews under their @JsObject names. init fills a static name-to-instance
 * map, and settingJsLibService adds every entry to a given WebView. NtiWebView calls
 * settingJsLibService from its constructor, so init must run before any such view is built or the
 * view gets no services.
 */
package com.syvazo.client.app.common;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.utils.ClassUtils;
import com.tencent.smtt.sdk.WebView;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public class JsServiceManager {

    private static final String JS_SERVICE_CLASS_PACKAGE = "com.syvazo.client.app.service";

    private static Map<String, Object> jsServcieMap = new HashMap<>();

    public static void init(Application application) {
        for (String className : ClassUtils.scanClassesByPackageName(application, JS_SERVICE_CLASS_PACKAGE)) {
            try {
                // Classes without a JsObject annotation are passed over. Annotated ones are
                // instantiated through their no-argument constructor.
                Class clazz = Class.forName(className);

                Annotation[] annotations = clazz.getAnnotations();

                if (annotations == null || annotations.length <= 0) {
                    continue;
                }

                for (Annotation annotation : annotations) {
                    if (!(annotation instanceof JsObject)) {
                        continue;
                    }

                    String jsServiceName = ((JsObject) annotation).value();

                    if (jsServiceName == null || jsServiceName == "") {
                        continue;
                    }

                    // The instance is created before the duplicate check. A second init over the
                    // same classes throws, since every name is then already in the map.
                    Object jsServiceIntranceObject = clazz.newInstance();

                    if (jsServcieMap.containsKey(jsServiceName)) {
                        throw new RuntimeException("exists jsService name：" + jsServiceName);
                    }

                    jsServcieMap.put(jsServiceName, jsServiceIntranceObject);

                }
            } catch (ClassNotFoundException e) {
                // Reflection failures are rethrown unchecked, so one failing class stops init and
                // leaves only the services registered before it.
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
    }


    @SuppressLint("JavascriptInterface")
    public static void settingJsLibService(WebView view) {
        if (view == null) {
            return;
        }
        for (String jsServiceName : jsServcieMap.keySet()) {
            // 将js服务注入 WebView
            view.addJavascriptInterface(jsServcieMap.get(jsServiceName), jsServiceName);
        }
    }

}
