/*
 * Sums and empties the internal and external cache directories by walking them recursively; the
 * total is shown with a unit suffix.
 */
package com.syvazo.client.app.file;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存（内部与外部缓存目录）统计与清理
 */
public class DataCleanManagerUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String getTotalCacheSize(Context context) {
        double size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1024 + 512
        // bytes give 1536, then 1.5, shown as "1.5KB"; 0 bytes give "0B".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + UNITS[unit];
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        // A null external cache directory, or a path that does not exist, counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Contents go first, because File.delete fails on a non-empty directory; the directory
            // passed in is kept.
            deleteContents(child);
            child.delete();
        }
    }
}
