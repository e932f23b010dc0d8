// Stand-in for the DingTalk login SDK: sends the login request to
// DingTalk. DingTalk answers by starting the caller's DDAuthActivity (in the
// package named by "callback_package") with the extra "authCode".
package d.a.a.a;

import android.content.Context;
import android.content.Intent;

public class c_2 {

    public static final String ACTION_LOGIN = "com.alibaba.android.rimet.action.LOGIN";

    private final Context context;
    private final a_2 params;

    private c_2(Context context, a_2 params) {
        this.context = context;
        this.params = params;
    }

    public static c_2 a(Context context, a_2 params) {
        return new c_2(context, params);
    }

    /** Starts DingTalk's login; false when DingTalk is missing or can't be started. */
    public boolean a() {
        if (context == null || params == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_key", params.appKey);
        intent.putExtra("redirect_uri", params.redirectUri);
        intent.putExtra("response_type", params.responseType);
        intent.putExtra("scope", params.scope);
        intent.putExtra("nonce", params.nonce);
        intent.putExtra("prompt", params.prompt);
        intent.putExtra("callback_package", context.getPackageName());
        return DingTalk.start(context, intent);
    }
}
