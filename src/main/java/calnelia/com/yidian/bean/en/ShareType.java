/*
 * Share kind codes, readable as an int or a string, with ERROR (-1) for unrecognized input.
 */
package calnelia.com.yidian.bean.en;

public enum ShareType {
    ERROR(-1), SHARE(0), PARTY(1);

    private int value;

    ShareType(int type) {
        this.value = type;
    }

    public String getValueStr() {
        return value + "";
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values(); any code other than 0 or 1 yields ERROR.
     */
    public static ShareType getType(int value) {
        for (ShareType anEnum : ShareType.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        return ShareType.ERROR;
    }

}
