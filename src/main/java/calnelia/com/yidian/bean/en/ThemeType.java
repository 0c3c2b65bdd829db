/*
 * Theme codes: 0 selects blue and 1 selects white.
 */
package calnelia.com.yidian.bean.en;

public enum ThemeType {
    BLUE(0), WHITE(1);
    private int value;

    ThemeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
