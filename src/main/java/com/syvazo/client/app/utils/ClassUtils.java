/*
 * Lists the class names inside the app's own code file, keeping those that start with a given
 * package prefix, using DexFile to enumerate its entries.
 */
package com.syvazo.client.app.utils;

import android.app.Application;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class ClassUtils {

    private static final String TAG = "ClassUtils";

    public static Set<String> scanClassesByPackageName(Application application, String packageName) {
        Set<String> classes = new HashSet<>();
        DexFile dexFile;
        try {
            // Opening the APK at getPackageCodePath reads the classes it holds. An IOException
            // becomes an unchecked exception.
            dexFile = new DexFile(application.getPackageCodePath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (Enumeration<String> enumeration = dexFile.entries(); enumeration.hasMoreElements();) {
            String entry = enumeration.nextElement();
            // Every entry is logged, matches and non-matches alike.
            Log.d("ClassScanner", "Found class:" + entry);
            // This is a plain prefix test, so "com.a" also matches classes under "com.ab".
            if (entry.startsWith(packageName)) {
                classes.add(entry);
            }
        }
        try {
            // The file is closed only after the loop. An exception thrown inside the loop would
            // skip the close.
            dexFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Log.d(TAG, "Filter " + classes.size() + " classes by packageName <" + packageName + ">");
        return classes;
    }

}
