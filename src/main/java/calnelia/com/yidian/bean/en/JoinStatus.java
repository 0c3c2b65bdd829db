/*
 * Join status codes where NORMAL is -1, outside the 0..2 range of the other states.
 */
package calnelia.com.yidian.bean.en;

public enum JoinStatus {
    NORMAL(-1), CONFIRMING(0), CONFIRMED(1), QUIT(2);
    private int value;

    JoinStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() and falls back to NORMAL, so a code like 5 maps to the same constant as -1.
     */
    public static JoinStatus getStatus(int value) {
        for (JoinStatus anEnum : JoinStatus.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        // 未知
        return JoinStatus.NORMAL;
    }
}
