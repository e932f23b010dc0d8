/*
 * Null, empty and whitespace-only strings count as blank; trim drops characters up to and
 * including space.
 */
package com.syvazo.client.app.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
