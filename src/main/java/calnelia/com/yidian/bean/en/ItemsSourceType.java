/*
 * Item source codes, available as an int or, via getValueStr, as decimal text; for example, BX
 * gives "99".
 */
package calnelia.com.yidian.bean.en;

public enum ItemsSourceType {
    FX(0), PY(1), BX(99);

    private int value;

    ItemsSourceType(int type) {
        this.value = type;
    }

    public String getValueStr() {
        return value + "";
    }

    public int getValue() {
        return value;
    }
}
