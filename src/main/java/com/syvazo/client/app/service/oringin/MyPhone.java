/*
 * Gathers device identity for page JavaScript in two shapes: clientInfo returns a JSON object
 * string and getDevice returns a plain "brand:…, model:…, uuid:…" text. Both methods read from the
 * main activity, so that activity must exist before page script calls them.
 */
package com.syvazo.client.app.service.oringin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;

import org.json.JSONException;
import org.json.JSONObject;

@JsObject("myPhone")
public class MyPhone extends BaseJsService {

    @JavascriptInterface
    public String clientInfo() {
        String device = Build.DEVICE;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String uuid = "";
        String deviceName = "";

        // From Android 10 (Q) up, only ANDROID_ID is read as the uuid, and the phone-state
        // permission is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uuid = Settings.Secure.getString(ActivityManager.mainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            //Android 10 以下读取 IMEI/设备 ID
            TelephonyManager phone = (TelephonyManager) ActivityManager.mainActivity().getSystemService(Context.TELEPHONY_SERVICE);
            boolean isGranted = true;
            // On Android 6 (M) and later, the permission must be granted at runtime. Without
            // READ_PHONE_STATE the whole method returns "" instead of a JSON string, so callers
            // must handle an empty result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isGranted = ActivityManager.mainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    return "";
                }
            }
            @SuppressLint("HardwareIds")
            String imei = phone.getDeviceId();
            // When getDeviceId yields a value on Android 8 (O) or later, getImei replaces it. On
            // older versions the getDeviceId value is kept as the uuid.
            if (imei != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = phone.getImei();
                }
                uuid = imei;
            } else {
                // When getDeviceId returns null, ANDROID_ID is used as the uuid.
                uuid = Settings.Secure.getString(ActivityManager.mainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        // Reads the user-visible device name from global settings. It can be null where the
        // setting is absent.
        deviceName = Settings.Global.getString(ActivityManager.mainActivity().getContentResolver(), "device_name");
        JSONObject object = new JSONObject();
        try {
            object.put("brand", brand);
            object.put("model", model);
            object.put("uuid", uuid);
            object.put("device", device);
            object.put("deviceName", deviceName);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it reaches the JavaScript bridge call as a
            // runtime failure.
            throw new RuntimeException(e);
        }
        return object.toString();
    }

    /**
     * Follows the same uuid rules as clientInfo, including the early "" return when the permission
     * is denied.
     */
    @JavascriptInterface
    public String getDevice() {
        String device = Build.DEVICE;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String uuid = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uuid = Settings.Secure.getString(ActivityManager.mainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            //Android 10 以下读取 IMEI/设备 ID
            TelephonyManager phone = (TelephonyManager) ActivityManager.mainActivity().getSystemService(Context.TELEPHONY_SERVICE);
            boolean isGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isGranted = ActivityManager.mainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    return "";
                }
            }
            @SuppressLint("HardwareIds")
            String imei = phone.getDeviceId();
            if (imei != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = phone.getImei();
                }
                uuid = imei;
            } else {
                uuid = Settings.Secure.getString(ActivityManager.mainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        // Builds text such as "brand:google, model:Pixel, uuid:abc" and leaves out device and
        // deviceName.
        StringBuffer deviceInfo = new StringBuffer("brand:").append(brand)
                .append(", model:" + model).append(", uuid:" + uuid);
        return deviceInfo.toString();
    }


}
