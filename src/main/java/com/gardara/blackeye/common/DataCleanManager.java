/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * both trees recursively and formats the byte count. clearAllCache deletes everything below both
 * roots but keeps the roots. A missing directory, such as a null external cache when external
 * storage is unavailable, counts as zero and is skipped.
 */
package com.gardara.blackeye.common;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存 (内部缓存目录和外部缓存目录) 的大小和清理。
 */
public class DataCleanManager {

    /**
     * 缓存总大小的文字, 如 "0B"、"512B"、"3.5KB"、"1.25MB"、"2GB" (最多两位小数)。
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * 删除缓存目录里的全部内容 (目录本身保留)。
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * A file contributes its length and a directory the sum of its children. listFiles returns
     * null for an unreadable directory, which then adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // A directory's children are removed first because File.delete fails on a directory that
        // is not empty.
        for (File child : files) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String getFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example, 1536
        // bytes becomes 1.5 with unit KB, and anything of 1024 GB or more stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds to two decimals half up, then strips trailing zeros. toPlainString avoids
        // exponent form after stripping, so 20 bytes prints as "20B" rather than "2E+1B".
        BigDecimal result = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return result.toPlainString() + units[unit];
    }
}
