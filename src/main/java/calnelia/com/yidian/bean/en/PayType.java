/*
 * Payment channel codes, declared out of numeric order, so lookups go by value and not by
 * position.
 */
package calnelia.com.yidian.bean.en;

public enum PayType {
    WeChat(1), Alian(0), Wallet(2), OneNetWork(3);
    private int value;

    PayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Falls back to WeChat (1) for unknown codes.
     */
    public static PayType getType(int value) {
        for (PayType anEnum : PayType.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        return PayType.WeChat;
    }


}
