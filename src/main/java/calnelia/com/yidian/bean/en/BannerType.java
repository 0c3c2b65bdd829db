/*
 * Converts a numeric banner type carried as a string into a constant, with ERROR (-1) as the
 * fallback.
 */
package calnelia.com.yidian.bean.en;

import android.text.TextUtils;

public enum BannerType {
    ERROR(-1), INNER(0), OUTER(1);


    private int value;

    BannerType(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }

    public static BannerType getAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            // Non-numeric text such as "a" makes parseInt throw NumberFormatException. Empty or
            // null input skips parsing and yields ERROR.
            int key = Integer.parseInt(action);
            for (BannerType anEnum : BannerType.values()) {
                if (anEnum.getValue() == key) {
                    return anEnum;
                }
            }
        }
        return BannerType.ERROR;
    }
}
