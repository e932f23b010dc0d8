// Stand-in for the DingTalk share/login SDK: the share API.
// DingTalk's "API level" is the versionCode of the installed
// com.alibaba.android.rimet package (0 when it is not installed).
package d.a.a.b.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

import d.a.a.b.a.f.DingTalk;

public class d_2 {

    public static final String ACTION_SHARE = "com.alibaba.android.rimet.action.SHARE";
    /** Lowest DingTalk API level (versionCode) that can share to friends. */
    public static final int SHARE_TO_FRIEND_API = 1;

    private final Context context;
    private final String appId;

    d_2(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Whether DingTalk is installed. */
    public boolean e() {
        return DingTalk.packageInfo(context, DingTalk.PACKAGE_NAME, 0) != null;
    }

    /** Whether the installed DingTalk can share to friends. */
    public boolean f() {
        return c() >= SHARE_TO_FRIEND_API;
    }

    /** API level of the installed DingTalk: its versionCode, 0 if not installed. */
    @SuppressWarnings("deprecation")
    public int c() {
        PackageInfo info = DingTalk.packageInfo(context, DingTalk.PACKAGE_NAME, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** Sends the request to DingTalk. */
    public boolean a(BaseReq req) {
        return send(req, false);
    }

    /** Sends the request to DingTalk as a "Ding". */
    public boolean d(BaseReq req) {
        return send(req, true);
    }

    private boolean send(BaseReq req, boolean ding) {
        if (context == null || req == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("app_id", appId);
        intent.putExtra("caller_package", context.getPackageName());
        intent.putExtra("ding", ding);
        req.writeTo(intent);
        return DingTalk.start(context, intent);
    }
}
