/*
 * JavaScript-callable entry point that fills an a_2 parameter builder with fixed values, including
 * APP_KEY and REDIRECT_URI. It then passes the built parameters, with the application context, to
 * c_2 and calls a() on the result.
 */
package com.syvazo.client.app.service;

import android.webkit.JavascriptInterface;

import com.syvazo.client.app.AppApplication;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.BaseJsService;

import d.a.a.a.a_2;
import d.a.a.a.c_2;

@JsObject(value = "DDAuth")
public class DDAuthJsService extends BaseJsService
{
    public static final String APP_KEY = "";

    public static final String REDIRECT_URI = "";

    /**
     * 系统默认构造函数
     */
    public DDAuthJsService()
    {

    }

    /**
     * 登录授权
     */
    @JavascriptInterface
    public void auth()
    {
        a_2.a_3 authParams = a_2.a_3.c();
        authParams.a(APP_KEY);
        authParams.f(REDIRECT_URI);
        authParams.g("code");
        authParams.h("openid%20corpid");
        authParams.d("nonce");
        authParams.e("consent");
        // The application context is used, so this call does not depend on which activity is
        // showing.
        c_2.a(AppApplication.appContext, authParams.b()).a();
    }
}
