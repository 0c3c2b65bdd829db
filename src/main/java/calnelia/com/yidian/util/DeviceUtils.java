/*
 * Static helpers that read device facts from Android system services and resources: screen
 * metrics, status and navigation bar sizes, network state and type, version code, model name and
 * Wi-Fi MAC address. Most of them take their context from AppHolder or AppContext, so the
 * application must be set up before they are called. A few results come from hidden platform
 * classes reached through reflection and fall back to defaults when that fails.
 */
package calnelia.com.yidian.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import calnelia.com.yidian.bean.en.NetWorkType;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.ui.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Only suppresses lint warnings about calls up to API 14; it performs no runtime check.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DeviceUtils {

	private static int cachedNetworkTypeCode = -1;
	private static Boolean cachedHasNavigationBar;

	/**
	 * These flags are computed once, from the running SDK level, when the class loads.
	 */
	public static boolean isApi14OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	public static boolean isApi11OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean isPreApi11 = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	private static Integer cachedNetworkSubtype = null;
	private static Boolean cachedIsTablet = null;
	private static Boolean cachedIsEmulator = null;

	public static float displayDensity = 0;

	/**
	 * Fills a new DisplayMetrics from the default display on each call; getScreenHeight and
	 * getScreenWidth read its pixel fields.
	 */
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) AppHolder.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static float getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static float getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/**
	 * Reads the status_bar_height id from the internal dimen class through reflection and converts
	 * it to pixels; any failure returns 0.
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimenInstance).toString());
			result = AppHolder.getContext().getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true whenever there is an active network, without checking whether it is actually
	 * connected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) AppHolder
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return networkInfo != null;
	}

	public static void hideSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) AppHolder.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = AppHolder
					.getContext()
					.getPackageManager()
					.getPackageInfo(AppHolder.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	public static String getDeviceName() {

		return android.os.Build.MODEL;

	}


	/**
	 * Returns the same value as getDeviceName, Build.MODEL.
	 */
	public static String getDeviceModel() {

		return getDeviceName();

	}

	/**
	 * Returned codes: 0 for no or unknown network, 1 for Wi-Fi, 3 for mobile with extra info
	 * cmnet, and 2 for mobile with any other extra info. Mobile with no extra info also gives 0.
	 */
	public static int getNetworkTypeCode() {

		final ConnectivityManager connectMgr = (ConnectivityManager) AppContext
				.getInstance().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectMgr.getActiveNetworkInfo();
		if (null == networkinfo) {
			return 0;
		}
		int nType = networkinfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// 3携带附加信息， ex:cmnet/cmwap
			String extra = networkinfo.getExtraInfo();
			if (!StringUtils.isEmpty(extra)) {
				return extra.toLowerCase().equals("cmnet") ? 3 : 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			// 1：WIFI
			return 1;
		}

		return 0;// 0: unknown
	}


   /**
    * Maps the active network to NetWorkType. No network gives NONE, Wi-Fi gives WIFI, and mobile
    * subtypes are grouped into 2G, 3G and 4G. Unlisted subtypes become 3G only when the subtype
    * name is TD-SCDMA, WCDMA or CDMA2000, ignoring case. Other unlisted subtypes and networks that
    * are neither mobile nor Wi-Fi stay NONE.
    */
   public static NetWorkType getNetworkType() {
        NetWorkType ret = NetWorkType.NONE;

        final ConnectivityManager conn = (ConnectivityManager) AppHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo == null) {
            ret = NetWorkType.NONE;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            ret = NetWorkType.WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            final String netType = networkInfo.getSubtypeName();
            int subType = networkInfo.getSubtype();

            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    ret = NetWorkType.MOBILE_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    ret = NetWorkType.MOBILE_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    ret = NetWorkType.MOBILE_4G;
                    break;
                default:
                    // 三种3G制式
                    if (netType.equalsIgnoreCase("TD-SCDMA")
                            || netType.equalsIgnoreCase("WCDMA")
                            || netType.equalsIgnoreCase("CDMA2000")) {
                        ret = NetWorkType.MOBILE_3G;
                    }
                    break;
            }
        }
        return ret;
    }

//	根据wifi获取本地mac地址
	public static String getWifiMacAddress(String strAddNoColon) {
		// Appends an underscore and the given suffix when the suffix is non-empty; for example,
		// suffix a1 gives the MAC followed by _a1.
		WifiManager wifi = (WifiManager) AppContext.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		// 获取本地mac地址
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress()
				+ (TextUtils.isEmpty(strAddNoColon) ? "" : "_"
						+ strAddNoColon);
	}



//	获取UUID
	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Scans every network the ConnectivityManager lists, printing each one's state and type, and
	 * returns true at the first one in the CONNECTED state.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Starts from the framework's config_showNavigationBar flag, then lets the qemu.hw.mainkeys
	 * system property override it. Any reflection failure keeps the resource value.
	 */
	public static boolean hasNavigationBar(Context context) {


		Resources rs = context.getResources();
		boolean result = false;
		// First check the
		// :config_showNavigationBar resource

		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");

		if (id > 0) {
			result = rs.getBoolean(id);
		}
		try {
			// Check if the current device override the
			// device default
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);


			//qemu.hw.mainkeys: 1 - Disabled
			//qemu.hw.mainkeys: 0 - Enabled
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");


			if ("1".equals(navBarOverride)) {
				result = false;
			} else if ("0".equals(navBarOverride)) {
				result = true;
			}

		} catch (Exception e) {

		}


		return result;
	}

	/**
	 * When the resource is missing, getIdentifier returns 0 and getDimensionPixelSize then throws
	 * Resources.NotFoundException.
	 */
	public static int getNavigationBarHeight(Activity context) {
		Resources resources = context.getResources();
		// 获取NavigationBar的高度
		int height = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));

		return height;
	}

	/**
	 * Returns 0 when the resource is missing or when hasNavigationBar reports no bar.
	 */
	public static int getNavigationBarSize(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// 仅在显示导航栏时返回其高度
		return id > 0 && hasNavigationBar(context) ? resources.getDimensionPixelSize(id) : 0;
	}
}
