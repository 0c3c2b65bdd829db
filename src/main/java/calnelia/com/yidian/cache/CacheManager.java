package calnelia.com.yidian.cache;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (settings "clear cache").
 */
public class CacheManager {

    public static void clearInternalCache(Context context) {
        deleteDirectory(context.getCacheDir());
    }

    public static void clearExternalCache(Context context) {
        deleteDirectory(context.getExternalCacheDir());
    }

    /**
     * Deletes the folder and everything in it; a missing folder is left alone.
     */
    public static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
