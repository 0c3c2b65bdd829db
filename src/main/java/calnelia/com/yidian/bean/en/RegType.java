/*
 * Registration source codes: app account 0, QQ 1, WeChat 2.
 */
package calnelia.com.yidian.bean.en;

public enum RegType {
    APP(0), QQ(1), WECHAT(2);
    private int value;

    RegType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
