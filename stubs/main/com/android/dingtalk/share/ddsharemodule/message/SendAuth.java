// Stand-in for the DingTalk share/login SDK: login-authorization request.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        /** Lowest DingTalk API level (versionCode) that supports auth. */
        public static final int SUPPORT_VERSION = 2;

        public String scope;
        public String state;

        public int getSupportVersion() {
            return SUPPORT_VERSION;
        }

        @Override
        public void writeTo(Intent intent) {
            intent.putExtra("request_type", "auth");
            intent.putExtra("auth_scope", scope);
            intent.putExtra("auth_state", state);
        }
    }
}
