/*
 * Translates banner action strings into constants by exact, case-sensitive comparison.
 */
package calnelia.com.yidian.bean.en;

public enum BannerAction {
    ERROR("NULL"), LINK("outLink"), SHOP("business"), ITEM("product");


    private String value;

    BannerAction(String type) {
        this.value = type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Unknown or null input returns ERROR. equals is called on the constant's own string, so a
     * null argument simply fails the match.
     */
    public static BannerAction getAction(String action) {
        for (BannerAction anEnum : BannerAction.values()) {
            if (anEnum.getValue().equals(action)) {
                return anEnum;
            }
        }
        return BannerAction.ERROR;
    }
}
