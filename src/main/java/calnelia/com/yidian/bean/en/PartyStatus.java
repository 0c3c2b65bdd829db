/*
 * Party state codes 0 to 2, with a reverse lookup from code to constant.
 */
package calnelia.com.yidian.bean.en;

public enum PartyStatus {
    NORMAL(0), STARTED(1), CANCELED(2);


    private int value;

    PartyStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes resolve to NORMAL (0), so a value like 3 looks the same as a normal party.
     */
    public static PartyStatus getStatus(int value) {
        for (PartyStatus anEnum : PartyStatus.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        // 未知
        return PartyStatus.NORMAL;
    }
}
