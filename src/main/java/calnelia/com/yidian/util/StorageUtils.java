/*
 * Holds one process-wide storage path: setStorageDir creates the directory and records the path,
 * and getStorageDir returns it only while external storage is mounted.
 */
package calnelia.com.yidian.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    private static String storageDir;

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns an empty string when storage is unmounted, and null if no path has been set yet.
     */
    public static String getStorageDir() {
        return isExternalStorageMounted() ? storageDir : "";
    }

    public static void setStorageDir(String dir) {
        try {
            File file = new File(dir);
            file.mkdirs();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // The path is stored even when creating the directory failed.
        StorageUtils.storageDir = dir;
    }
}
