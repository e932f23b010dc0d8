/*
 * Encodes a bitmap as a PNG in Base64.
 */
package com.syvazo.client.app.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 图片转 PNG 的 Base64 字符串（无换行）
     */
    public static String toBase64String(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect; NO_WRAP keeps the result on one line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
