/*
 * Read-only city name and city_id strings; with no setters, only reflection can fill them.
 */
package calnelia.com.yidian.bean;

public class IpLocate {
    private String city;
    private String city_id;

    public String getCity() {
        return city;
    }

    public String getCity_id() {
        return city_id;
    }
}
