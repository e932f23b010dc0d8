// Stand-in for the DingTalk share/login SDK: text message object.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDTextMessage implements DDMediaMessage.IMediaObject {

    public String mText;

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("media_type", "text");
        intent.putExtra("text", mText);
    }
}
