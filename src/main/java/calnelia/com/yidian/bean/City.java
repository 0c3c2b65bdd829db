package calnelia.com.yidian.bean;

import java.io.Serializable;

/**
 * Stored by CityDao (table CITY).
 */
public class City extends Entity implements Serializable {
    private Long id;
    private String shortname;
    // the list's section letter; a city made in the app (the located one) has none of its own
    private String alpha = "#";
    private Double lat;
    private Double lng;
    private Integer cityType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Integer getCityType() {
        return cityType;
    }

    public void setCityType(Integer cityType) {
        this.cityType = cityType;
    }
}
