// Stand-in for the DingTalk share/login SDK: common base of the requests.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public abstract class BaseReq {

    /** Puts the request's content into the extras of the Intent sent to DingTalk. */
    public abstract void writeTo(Intent intent);
}
