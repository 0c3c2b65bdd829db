/*
 * Integer codes for normal, hot and locate city entries; there is no reverse lookup.
 */
package calnelia.com.yidian.bean.en;

public enum CityType {
    NORMAL(0), HOT(1), LOCATE(2);
    private int value;

    CityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
