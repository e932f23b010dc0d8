// Stands in for vivo push client's caller identification sent with requests.
package com.vivo.push.util;

public final class v {
    /** Name of the client that makes the request. */
    public static final String CLIENT = "vivo-push-client";

    private v() {
    }

    public static String a() {
        return CLIENT;
    }
}
