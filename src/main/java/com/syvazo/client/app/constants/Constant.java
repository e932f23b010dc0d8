/*
 * Fixed app-wide strings: identifiers, the package name, and a User-Agent built by concatenating
 * constant parts.
 */
package com.syvazo.client.app.constants;

public interface Constant {
    String APP_ID = "";
    String USER_AGENT = "NtiCloudClient" + "/" + "1.0" + "(" + "Android" + ";" + "Mobile" + ";" + ")";
    String WECHAT_APP_ID = "";
    String PACKAGE_NAME = "com.syvazo.client.app";
    String EXPECTED_SHA256 = "";
    String SIGNATURE = "";
    String USING_APP_ID = "";
    String USING_APP_URL = "";
}
