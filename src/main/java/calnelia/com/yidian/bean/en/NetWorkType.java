package calnelia.com.yidian.bean.en;

/**
 * Kind of the active connection, as DeviceUtils.getNetworkType classifies it.
 */
public enum NetWorkType {
    NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G
}
