/*
 * Operation codes for the joiners list: update, delete all, or delete one.
 */
package calnelia.com.yidian.bean.en;

public enum PartyJoinersOperationType {
    Update(0), DelAll(1), DelOne(2);

    private int value;

    PartyJoinersOperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
