/*
 * Seven ordered size constants whose codes 0 to 6 match their declaration order, so getValue
 * equals ordinal().
 */
package calnelia.com.yidian.bean.en;

public enum HeaderSize {
    TINYM(0), TINY(1), TINYP(2), SMALL(3), SMALLP(4), NORMAL(5), BIG(6);
    private int value;

    HeaderSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
