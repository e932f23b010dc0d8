// Stand-in for the DingTalk share/login SDK: factory of the share API.
package d.a.a.b.a;

import android.content.Context;

public class a_2 {

    /** The boolean's meaning is not known from the callers; the stand-in ignores it. */
    public static d_2 a(Context context, String appId, boolean unused) {
        return new d_2(context, appId);
    }
}
