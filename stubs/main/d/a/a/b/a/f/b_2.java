// Stand-in for the DingTalk share/login SDK: signature helper
// (hex MD5 of a package's first signing certificate).
package d.a.a.b.a.f;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class b_2 {

    /** Lower-case hex MD5 of the package's first signature, or null if not found. */
    @SuppressWarnings("deprecation")
    public static String a(Context context, String packageName) {
        PackageInfo info = DingTalk.packageInfo(context, packageName, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0
                || info.signatures[0] == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
