// Stand-in for the DingTalk share/login SDK: web page message object.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDWebpageMessage implements DDMediaMessage.IMediaObject {

    public String mUrl;

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("media_type", "webpage");
        intent.putExtra("url", mUrl);
    }
}
