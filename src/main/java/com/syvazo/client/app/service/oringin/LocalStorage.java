/*
 * Lets page JavaScript read and write string values in the DS store by key, with both calls
 * blocking until DS finishes.
 */
package com.syvazo.client.app.service.oringin;

import android.webkit.JavascriptInterface;

import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.BaseJsService;
import com.syvazo.client.app.storage.DS;

@JsObject("ntiHttpStore")
public class LocalStorage extends BaseJsService {

    /**
     * A key with no stored value comes back as an empty string, because DS.getBlocking maps a
     * missing entry to "".
     */
    @JavascriptInterface
    public String getHttpStore(String key) {
        return DS.getInstance().getBlocking(key);
    }

    @JavascriptInterface
    public void saveHttpStore(String key, String value) {
        DS.getInstance().updateBlocking(key, value);
    }


}
