/*
 * Holds app-wide constants computed once when the class loads: an OS version label, a log level,
 * and storage directories under external storage.
 */
package calnelia.com.yidian.global;

import android.os.Build;
import android.os.Environment;

import calnelia.com.yidian.ui.AppContext;

public class GlobalConfig {

	/**
	 * 操作系统版本號
	 */
	public final static String osVersion = "Android " + Build.VERSION.RELEASE;
	
	/**
	 * 日志开关级别
	 */
	public final static int logLevel = AppContext.isDebug ? 1 : 3;

	/**
	 * SD卡存储路径
	 */
	public final static String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * 照片缓存目录
	 */
	public final static String photoDir = sdCardPath + "/yidian/YiDianPhoto/";
	
	/**
	 * 录音文件存储目录
	 */
	public final static String recordDir = sdCardPath + "/yidian/YiDianRecord/";
}
