/*
 * Hands the value of Config.cid to page JavaScript through runAndroid, under the name set in the
 * JsObject annotation.
 */
package com.syvazo.client.app.service.oringin;

import android.webkit.JavascriptInterface;

import com.syvazo.client.app.Config;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.BaseJsService;

@JsObject("callAdrdoid")
public class CallAdrdoidCid extends BaseJsService {

    @JavascriptInterface
    public String runAndroid() {
        return Config.cid;
    }
}
