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
    private String distance;
    private String partyType;
    private List<OrderItemInfo> items;
    private double lat;
    private double lng;
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantImg() {
        return merchantImg;
    }

    public void setMerchantImg(String merchantImg) {
        this.merchantImg = merchantImg;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getMerchantHomeImg() {
        return merchantHomeImg;
    }

    public void setMerchantHomeImg(String merchantHomeImg) {
        this.merchantHomeImg = merchantHomeImg;
    }

    public List<String> getMerchantHomeImgs() {
        return merchantHomeImgs;
    }

    public void setMerchantHomeImgs(List<String> merchantHomeImgs) {
        this.merchantHomeImgs = merchantHomeImgs;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public List<OrderItemInfo> getItems() {
        return items;
    }

    public void setItems(List<OrderItemInfo> items) {
        this.items = items;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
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
        return lng + "," + lat;
    }

    /**
     * "lat,lng", the order of a Baidu navigation target.
     */
    public String getBDLocation2() {
        return lat + "," + lng;
    }
}
