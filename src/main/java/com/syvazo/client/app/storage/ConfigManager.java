/*
 * Stores the app's night-mode choice as an int in a private SharedPreferences file. The
 * constructor binds the file, and nightMode and setNightMode read and write a single key in it.
 */
package com.syvazo.client.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {

    private static final String PREFS_NAME = "NtiCloudAppPrefs";
    private static final String KEY_NIGHT_MODE_TYPE = "night_mode_type";

    public static final int NIGHT_MODE_NO = 1;//关闭暗黑模式
    public static final int NIGHT_MODE_YES = 2;//开启暗黑模式
    public static final int NIGHT_MODE_SYS = 3;//跟随系统

    private SharedPreferences sharedPreferences;

    public ConfigManager(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int nightMode() {
        // When nothing has been saved yet, the result is NIGHT_MODE_NO (1), meaning dark mode is
        // off.
        return sharedPreferences.getInt(KEY_NIGHT_MODE_TYPE, NIGHT_MODE_NO);
    }

    public void setNightMode(int type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any int is accepted. Callers are expected to pass NIGHT_MODE_NO, NIGHT_MODE_YES or
        // NIGHT_MODE_SYS.
        editor.putInt(KEY_NIGHT_MODE_TYPE, type);
        // apply writes to disk asynchronously, but the in-memory value is updated at once, so a
        // nightMode call straight after sees the new type.
        editor.apply();
    }
}
