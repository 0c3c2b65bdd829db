/*
 * Wraps android.util.Log so error and debug lines are written only while debugEnabled, which
 * starts from AppContext.isDebug; logError and logDebug use the tag YD.
 */
package calnelia.com.yidian.util;

import android.util.Log;

import calnelia.com.yidian.ui.AppContext;

/**
 * 调试日志输出
 */
public class LogUtils {



	public static boolean debugEnabled = AppContext.isDebug;


	public static final void logError(String msg) {
		if (debugEnabled) {

			Log.e("YD","" + msg);
		}

	}
	public static final void logDebug(String msg) {
		if (debugEnabled) {
			Log.d("YD", "" + msg);
		}
	}
	public static final void logDebugTag(String tag, String msg ) {
		if (debugEnabled) {
			Log.d(tag, "" + msg);
		}
	}

}
