/*
 * Describes one merchant: identity and contact text, images, a distance string, its OrderItemInfo
 * goods and a coordinate, plus a mutable checked flag. The two location methods format that
 * coordinate as text in opposite orders.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public class MerchantInfo extends Entity implements Serializable {
    private long id;
    private String account;
    private String merchantName;
    private String merchantImg;
    private String merchantCode;
    private String address;
    private String telPhone;
    private String merchantHomeImg;
    private List<String> merchantHomeImgs;
    /**
     * distance is held as text, so no arithmetic or comparison by size is possible on it here.
     */
    private String distance;
    private String partyType;
    private List<OrderItemInfo> items;
    /**
     * Primitive doubles, so a merchant without a coordinate reads 0.0 and both location strings
     * become "0.0,0.0".
     */
    private double lat;
    private double lng;
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantImg() {
        return merchantImg;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getAddress() {
        return address;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getMerchantHomeImg() {
        return merchantHomeImg;
    }

    public List<String> getMerchantHomeImgs() {
        return merchantHomeImgs;
    }

    public String getDistance() {
        return distance;
    }

    public String getPartyType() {
        return partyType;
    }

    public List<OrderItemInfo> getItems() {
        return items;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * "lng,lat", the order of a Baidu static-map marker.
     */
    public String getBDLocation() {
        // Uses Double's string form: lng 116.4 and lat 39.9 give "116.4,39.9"; a magnitude under
        // 0.001 switches to exponent form such as "1.0E-4".
        return lng + "," + lat;
    }

    /**
     * "lat,lng", the order of a Baidu navigation target.
     */
    public String getBDLocation2() {
        // Same values swapped: lat 39.9 and lng 116.4 give "39.9,116.4".
        return lat + "," + lng;
    }
}
