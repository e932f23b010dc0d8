/*
 * Runs after a page reports login success. It gathers the runtime permissions the app still lacks,
 * asks for them in one batch, and prompts to enable notifications through the push SDK's
 * PushManager. Storage either joins the batch or, when Android advises showing a rationale, goes
 * through an explanatory dialog whose confirm button requests it separately. Both requests use the
 * same request code, so the activity's result handler sees them under one value.
 */
package com.syvazo.client.app.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.igexin.sdk.PushManager;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;

import java.util.ArrayList;
import java.util.List;

@JsObject("loginJs")
public class LoginSuccessJsService extends BaseJsService {

    /**
     * Request code 1, used for the batch request in success and for the storage request from the
     * rationale dialog. Results from either arrive with this value.
     */
    private final Integer PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Appends each listed permission the activity does not hold to the caller's list, mutating it
     * in place, and always returns true.
     */
    private boolean getuiPermissions(Activity thisActivity, List<String> permissionsList) {
        if (thisActivity.checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.INTERNET);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.VIBRATE);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.GET_TASKS) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.GET_TASKS);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.BLUETOOTH);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (thisActivity.checkSelfPermission(Manifest.permission.ACCESS_NOTIFICATION_POLICY) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        }

        return true;
    }

    /**
     * Fills permissionsList with missing permissions and always returns false, so callers must
     * read the list rather than the result. Nothing is added below Android M, where runtime
     * permission checks do not apply.
     */
    private boolean toRequestPermissions(Activity thisActivity, List<String> permissionsList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (thisActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CALL_PHONE);
            }
            //文件读取写入
            if (thisActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If no rationale is advised, as on a first request or after the user chose not to
                // be asked again, READ and WRITE storage join the batch. Otherwise the dialog is
                // shown and the two are requested only if its positive button is clicked, so they
                // are not in the list.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    new AlertDialog.Builder(thisActivity)
                        .setTitle("访问媒体照片和文件权限说明")
                        .setMessage("页面数据缓存，提升网页访问性能，或从相册中选择图片用于用户头像显示。")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        })
                        .setNegativeButton("", null).show();
                }
            }
            // On Android R and later, a failing check on the all-files settings action string adds
            // both MANAGE_EXTERNAL_STORAGE and that string to the batch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (thisActivity.checkSelfPermission(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    permissionsList.add(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                }
            }
        }
        return false;
    }

    @JavascriptInterface
    public void success(){
        Activity thisActivity = ActivityManager.currentActivity();
        List<String> permissionsList = new ArrayList<>();

        toRequestPermissions(thisActivity, permissionsList);
        // An empty list skips the system request entirely; the rationale dialog, if shown, still
        // requests storage on its own.
        if(permissionsList.size() > 0) {
            thisActivity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
        // 打开通知
        if (!PushManager.getInstance().areNotificationsEnabled(thisActivity)) {
            PushManager.getInstance().openNotification(thisActivity);
        }


        getuiPermissions(thisActivity, permissionsList);
    }
}
