// Stand-in for the genuine DingTalk app's signing certificate under Robolectric: the DingTalk share
// SDK talks only to a DingTalk signed with DingTalk's own certificate, which no test can install.
// Here the DingTalk package has that certificate's MD5, and other packages have none.
package com.syvazo.client.app.shadows;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.ShareConstant;
import com.android.dingtalk.share.ddsharemodule.plugin.SignatureCheck;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SignatureCheck.class, isInAndroidSdk = false)
public class ShadowSignatureCheck {

    @Implementation
    protected static String getMD5Signature(Context context, String packageName) {
        return ShareConstant.DD_APP_PACKAGE.equals(packageName) ? ShareConstant.DD_APP_SIGNATURE : null;
    }
}
