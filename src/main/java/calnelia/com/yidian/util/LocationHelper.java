/*
 * Gets a device location through the platform LocationManager and broadcasts it to the rest of the
 * app; static helpers here also launch external map navigation and convert coordinates between
 * systems. A caller passes an Activity or Fragment to requestLocation on the lazily created
 * singleton. Once both coarse and fine permissions are confirmed, getLastLocation picks the most
 * accurate cached fix or registers a LocationUpdater for live updates. Every fix, cached or live,
 * goes to notifyLocation, which sends a BC_UPDATE_LOCATION broadcast and then unregisters updates.
 * The LocationManager and the current listener are instance state that requestLocation replaces
 * and removeLocationUpdates tears down. The navigation and conversion helpers are static and use
 * none of it.
 */
package calnelia.com.yidian.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import calnelia.com.yidian.ui.AppContext;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位的类
 */

public class LocationHelper {
	/**
	 * Created on first getInstance call, so all the location state below is shared by every
	 * caller.
	 */
	private static LocationHelper instance;
	/**
	 * Fetched from the Application context only inside getLastLocation or locateByProviders, so it
	 * stays null until a request runs with permissions granted; the removal paths check for that.
	 */
	private LocationManager locationManager;
	/**
	 * Set by each locateByProviders call to the enabled state of the GPS and network providers at
	 * that moment.
	 */
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	private boolean providerFound = false;
	/**
	 * Replaced on every requestLocation; the previous listener is unregistered first, so this
	 * class leaves only the newest one registered.
	 */
	private LocationUpdater locationListener;

	/**
	 * Copied from the last-known fix that locateByProviders returns.
	 */
	private double latitude;
	private double longitude;

	private LocationHelper() {
	}

	public static LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	
	/**
	 * Only an Activity or a support Fragment is handled; null or any other object is silently
	 * ignored. Both branches do the same steps, using the Fragment's activity where needed:
	 * unregister the old listener, create a new one, then locate only when both permissions are
	 * held, otherwise request them.
	 */
	public void requestLocation(Object object) {
		Location location = null;
		if(object != null && (object instanceof Activity||object instanceof Fragment)){
			// Without this removal the old listener would stay registered and keep feeding fixes
			// to notifyLocation.
			if (locationListener != null && locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
			if(object instanceof Fragment){
				Fragment fragment=(Fragment)object;
				// Must exist before getLastLocation, which may hand it to requestLocationUpdates.
				locationListener = new LocationUpdater(fragment.getActivity());
				if (ContextCompat.checkSelfPermission(fragment.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fragment.getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// A non-null fix is broadcast at once; with null, any later fix arrives
					// through the listener instead.
					location = getLastLocation(fragment.getActivity());
					if (location != null) {
						notifyLocation(fragment.getActivity(), location);
					}
				} else {
					LogUtils.logError("直接申请");
					// Nothing is located in this branch; the grant result returns to the activity
					// under request code 101, and requestLocation has to be called again to start
					// locating.
					ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 101);
				}
			}else {
				Activity context = (Activity) object;
				locationListener = new LocationUpdater(context);
				if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					location = getLastLocation(context);
					if (location != null) {
						notifyLocation(context, location);
					}
				} else {
					LogUtils.logError("直接申请");
					ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 101);
				}
			}
		}
	}

	/**
	 * Checks providers in fixed order (network, then GPS, then passive) and returns the first
	 * enabled one, or null if none is enabled. An IllegalArgumentException for a provider is
	 * swallowed so the next one is still tried.
	 */
	private String getAvailableProvider() {
		try {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				return LocationManager.NETWORK_PROVIDER;
			}
		} catch (IllegalArgumentException e) {

		}
		try {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				return LocationManager.GPS_PROVIDER;
			}
		} catch (IllegalArgumentException e) {
		}
		try {
			if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
				return LocationManager.PASSIVE_PROVIDER;
			}
		} catch (IllegalArgumentException e) {
		}
		return null;

	}

	/**
	 * Each fix it receives goes to notifyLocation with the context it was built with, and that
	 * call unregisters updates, so in effect it delivers one fix per request. The status and
	 * provider callbacks only log.
	 */
	private class LocationUpdater implements LocationListener {

		private Context context;
		
		public LocationUpdater(Context context) {
			this.context = context;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtils.logError("onStatusChanged");
		}

		@Override
		public void onProviderEnabled(String provider) {
			LogUtils.logError("onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			LogUtils.logError("onProviderDisabled");
		}

		@Override
		public void onLocationChanged(Location location) {
			notifyLocation(context, location);
		}

	}

	/**
	 * Without both permissions it returns null and requests nothing. Otherwise it keeps the
	 * enabled providers' last-known fix with the smallest accuracy radius; for example, network at
	 * 30 m and GPS at 8 m yields the GPS fix.
	 */
	private Location getLastLocation(Activity context) {
		Location result = null;
		if (locationManager == null) {
			locationManager = (LocationManager) context.getApplication().getSystemService(Context.LOCATION_SERVICE);
		}

		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			for (String provider : locationManager.getProviders(true)) {
				Location thisLocation = locationManager.getLastKnownLocation(provider);
				if (thisLocation != null) {
					if (result == null || thisLocation.getAccuracy() < result.getAccuracy()) {
						result = thisLocation;
					}
				}
			}

			// Live updates are set up only when no cached fix was found and some provider is
			// enabled; if every provider is off, nothing is registered.
			String provider = getAvailableProvider();
			if (provider != null && result == null) {
				// locateByProviders may itself register the listener on the network or GPS
				// provider before the request below.
				result = locateByProviders(context);
				if (result == null) {
					// No fix at all: ask with zero minimum time and distance so the first fix
					// arrives as soon as possible.
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
				} else {
					// Throttled to at least 10000 ms and 5000 m between updates; requestLocation
					// then passes the returned fix to notifyLocation, which removes these updates
					// right away.
					locationManager.requestLocationUpdates(provider, 10000, 5000, locationListener);
				}
			}

		}
		return result;
	}

	/**
	 * Null is ignored. The extra KEY_LOCATION holds longitude first, e.g. "116.4,39.9", the order
	 * navigateWithAmap expects; removing updates afterwards ends the request after its first
	 * delivered fix.
	 */
	private void notifyLocation(Context context, Location location) {
		if (location != null) {
			LogUtils.logError("维度："+location.getLatitude()+"\n经度："+location.getLongitude());
			Intent toMainIntent = new Intent("BC_UPDATE_LOCATION");
			toMainIntent.putExtra("KEY_LOCATION", location.getLongitude()+","+location.getLatitude());
			AppContext.getInstance().sendBroadcast(toMainIntent);
			removeLocationUpdates(context);
		}
	}

	/**
	 * Does nothing unless both permissions are held and the manager has been created.
	 */
	public void removeLocationUpdates(Context context) {
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) 
				== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	/**
	 * 判断高德地图是否安装
	 */
	public static boolean isAmapInstalled(Context context) {
		return isPackageInstalled(context, "com.autonavi.minimap");
	}
	
	/**
	 * 判断百度地图是否安装
	 */
	public static boolean isBaiduMapInstalled(Context context) {
		return isPackageInstalled(context, "com.baidu.BaiduMap");
	}
	
	/**
	 * 调取百度地图客户端进行导航功能
	 * @param context
	 * @param targetAddress 目标地址
	 * @param targetLatLng 目标地经纬度
	 * @param myLocation 我的位置
	 */
	public static void navigateWithBaidu(Context context, String targetAddress,String targetLatLng,String myLocation){
		// Does nothing if the app is not installed. Only the target address is URL-encoded; both
		// coordinate strings go in as given, so callers must pass them in the form the URI needs.
		// A URISyntaxException is only printed.
		if(LocationHelper.isPackageInstalled(context, "com.baidu.BaiduMap")){
			LogUtils.logError("百度地图客户端已经安装");
			String uri = "intent://map/direction?origin=latlng:"+ myLocation +
					"|name:我的位置&destination=latlng:"+ targetLatLng + "|name:"+Uri.encode(targetAddress) +
					"&mode=driving&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			try {
				Intent intent = Intent.parseUri(uri, 0);
				context.startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调取高德地图客户端进行导航功能
	 * @param context
	 * @param targetAddress 目标地址
	 * @param longtitude 经度
	 * @param lantitude 维度
	 * @param myLocation 我的位置（经度,纬度）
	 */
	public static void navigateWithAmap(Context context, String targetAddress, String longtitude, String lantitude, String myLocation) {
		// myLocation must be "longitude,latitude"; e.g. "116.4,39.9" gives slon 116.4 and slat
		// 39.9. An empty string, or one that does not split into exactly two parts such as
		// "1,2,3", returns without launching anything.
		if(TextUtils.isEmpty(myLocation)) return;
		String[] myLocationArray = myLocation.split(",");
		if(myLocationArray == null || myLocationArray.length != 2) return;
		String mylongitude = myLocationArray[0];
		String myLantitude = myLocationArray[1];
		if(isPackageInstalled(context, "com.autonavi.minimap")){
			LogUtils.logError("高德导航客户端已经安装");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication="+"示例应用"+
					"&slat="+myLantitude+"&slon="+mylongitude+"&sname="+"我的位置"+
					"&dlat="+lantitude+"&dlon="+longtitude+"&dname="+Uri.encode(targetAddress)+"&dev="+1+"&m="+0+"&t="+2));
			// Pinned to the map app's package so only that app receives the route intent; only the
			// destination name is URL-encoded.
			intent.setPackage("com.autonavi.minimap");
			intent.addCategory("android.intent.category.DEFAULT");
			context.startActivity(intent);
		}
	}
	
	/**
	 * Builds the full list of installed package names and checks for an exact, case-sensitive
	 * match; a null package list counts as not installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		List<String> pkgNames = new ArrayList<>();
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo pif = installedPackages.get(i);
				pkgNames.add(pif.packageName);
			}

		}
		return pkgNames.contains(packageName);
	}

	/**
	 * Checks which location providers are enabled and returns the last known location.
	 * 
	 * @return location, or null if none is known
	 */
	public Location locateByProviders(Activity context) {

		// Returns null without both permissions. The network provider is tried first: the listener
		// is registered for updates every 1000 ms or 1 m, and its last-known fix is read. GPS is
		// registered and read only if that gave nothing. Any exception is printed, and the
		// location found so far is returned.
		Location location = null;
		try {
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if (locationManager == null) {
					locationManager = (LocationManager) context.getApplication().getSystemService(Context.LOCATION_SERVICE);
				}

				// getting GPS status
				gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// getting network status
				networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				// With both providers off, nothing is registered and null is returned.
				if (!gpsEnabled && !networkEnabled) {
					// no network provider is enabled

				} else {
					providerFound = true;

					// if network enabled get lat/long using network services
					if (networkEnabled) {
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								1000,
								1f, locationListener);
						LogUtils.logDebugTag("Network", "Network");
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}

					if (gpsEnabled) {
						if (location == null) {
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
									1000,
									1f, locationListener);
							LogUtils.logDebugTag("GPS Enabled", "GPS Enabled");
							if (locationManager != null) {
								location = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (location != null) {
									latitude = location.getLatitude();
									longitude = location.getLongitude();
								}
							}
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return location;
	}

    /**
     * 国测局坐标转百度经纬度坐标
     *
     * @param lat 纬度
     * @param lon 经度
     * @return 百度坐标经度
     */
    public static double gcjToBdLng(double lat, double lon)
    {
        // Works in polar form: z is the point's distance from the origin and theta its angle, each
        // nudged by a small term driven by the other coordinate times xPi. Converting back and
        // adding 0.0065 gives the longitude; gcjToBdLat repeats these steps, so a full conversion
        // computes them twice.
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return z * Math.cos(theta) + 0.0065;
    }

    /**
     * 国测局坐标转百度经纬度坐标
     *
     * @param lat 纬度
     * @param lon 经度
     * @return 百度坐标纬度
     */
    public static double gcjToBdLat(double lat, double lon)
    {
        // Same polar nudging as gcjToBdLng, but takes the sine of theta and adds 0.006 to get the
        // latitude.
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return z * Math.sin(theta) + 0.006;
    }

    /**
     * GPS坐标 转换 国测局坐标
     *
     * @param lat 纬度
     * @param lon 经度
     * @return 国测局经度
     */
    public static double wgsToGcjLng(double lat, double lon)
    {
        //判断是否在国内
        if(isOutOfChina(lat, lon))
        {
            // Points outside isOutOfChina's rectangle come back unchanged.
            return lon;
        }

        // Offsets come from the transform functions, measured from longitude 105 and latitude 35,
        // in the length unit of semiMajorAxis. They are then turned into degrees below.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLng(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // magic * sqrtMagic equals (1 - e² sin² lat)^1.5, so dLat is divided by the meridian
        // radius of curvature times π/180. dLon is divided by the prime-vertical radius times cos
        // lat, so the same offset gives a larger longitude shift at higher latitudes.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);

        // Only dLon is applied here; wgsToGcjLat does the same work and applies dLat instead.
        return lon + dLon;
    }

    /**
     * GPS坐标 转换 国测局坐标
     *
     * @param lat 纬度
     * @param lon 经度
     * @return 国测局纬度
     */
    public static double wgsToGcjLat(double lat, double lon)
    {
        //判断是否在国内
        if(isOutOfChina(lat, lon))
        {
            return lat;
        }

        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLng(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);

        return lat + dLat;
    }

    public static boolean isOutOfChina(double lat, double lon)
    {
    	// A plain rectangle in degrees; e.g. lat 40, lon -74 is outside because lon < 72.004.
    	return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double transformLat(double x, double y)
    {
        // x and y are degree offsets from longitude 105 and latitude 35. The result is a
        // polynomial base plus sine terms in x (first line) and y (next two lines).
        double ret = -100.0 + (2.0 * x) + (3.0 * y) + (0.2 * y * y) + (0.1 * x * y)
                + (0.2 * Math.sqrt(Math.abs(x)));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLng(double x, double y)
    {
        // Longitude counterpart of transformLat with its own coefficients; here every sine term
        // depends only on x.
        double ret = 300.0 + x + (2.0 * y) + (0.1 * x * x) + (0.1 * x * y)
                + (0.1 * Math.sqrt(Math.abs(x)));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }


    /**
     * Every conversion above reads these public, non-final fields, so reassigning one changes all
     * results.
     */
    public static double PI = 3.14159265358979324;
    public static double semiMajorAxis = 6378245.0;
    public static double eccentricitySquared = 0.00669342162296594323;
    public static double xPi = 3.14159265358979324 * 3000.0 / 180.0;
}
