/*
 * Returns the app's own external cache directory straight from Context.getExternalCacheDir, with
 * no checks or fallback.
 */
package calnelia.com.yidian.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * 获取应用专用的外部缓存目录。
 */
public class ExternalCacheUtil {
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File externalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
