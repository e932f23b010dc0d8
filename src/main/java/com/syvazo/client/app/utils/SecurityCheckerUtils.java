/*
 * Checks that the installed package is signed by an expected certificate. It takes the first
 * signer certificate, hashes it with SHA-256 into upper-case hex, and compares that with a fixed
 * digest. Any lookup failure yields false rather than an exception.
 */
package com.syvazo.client.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityCheckerUtils {


    private static final String TAG = "SecurityCheckerUtils";

    private static String computeSHA256(byte[] cert) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[] publicKey = MessageDigest.getInstance("SHA-256").digest(cert);
            for (byte b : publicKey) {
                // Masking with 0xFF turns a signed byte into 0–255, and single digits are
                // zero-padded. For example, byte -1 becomes "ff" and byte 10 becomes "a", padded
                // to "0a", so each byte gives exactly two characters.
                String appendString = Integer.toHexString(0xFF & b);
                if (appendString.length() == 1) sb.append("0");
                sb.append(appendString);
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean verifySignature(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String name = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(name, PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signatures;
            // From Android 9 (P), signingInfo is used. With multiple signers the APK content
            // signers are taken. Otherwise the certificate history is taken, whose first entry is
            // the original certificate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) {
                    return false;
                }
                if (signingInfo.hasMultipleSigners()) {
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } else {
                    signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                }
            } else {
                // Below Android 9, the package is queried again with GET_SIGNATURES to get the
                // legacy signature array.
                PackageInfo info = packageManager.getPackageInfo(name, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return false;
            }
            // Only the first signature is hashed, so other signers or rotated certificates play no
            // part.
            String sha256 = computeSHA256(signatures[0].toByteArray());
            Log.d(TAG, "Current SHA256: " + sha256);
            // The comparison ignores case, so the upper-cased hash matches the lower-case
            // constant.
            return "7f87f8414b5a7ff1a2298390209073d93085d16bc6a24aaa682d43af1d644485".equalsIgnoreCase(sha256);
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed", e);
            return false;
        }
    }
}
