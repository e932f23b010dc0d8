// Stand-in for the DingTalk share/login SDK: share-message request.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public final class SendMessageToDD {

    private SendMessageToDD() {
    }

    public static class Req extends BaseReq {

        public DDMediaMessage mMediaMessage;

        @Override
        public void writeTo(Intent intent) {
            intent.putExtra("request_type", "message");
            if (mMediaMessage != null) {
                mMediaMessage.writeTo(intent);
            }
        }
    }
}
