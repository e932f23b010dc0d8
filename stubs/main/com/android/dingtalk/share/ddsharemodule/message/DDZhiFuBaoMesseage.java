// Stand-in for the DingTalk share/login SDK: Alipay (ZhiFuBao) message object.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDZhiFuBaoMesseage implements DDMediaMessage.IMediaObject {

    public String mUrl;

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("media_type", "zhifubao");
        intent.putExtra("url", mUrl);
    }
}
