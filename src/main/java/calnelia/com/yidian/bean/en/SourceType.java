/*
 * Source codes 0 to 2, exposed as an int or, through getValueStr, as decimal text such as "1".
 */
package calnelia.com.yidian.bean.en;

public enum SourceType {
    NORMAL(0), MERCHANT(1), PARTY(2);

    private int value;

    SourceType(int type) {
        this.value = type;
    }

    public String getValueStr() {
        return value + "";
    }

    public int getValue() {
        return value;
    }
}
