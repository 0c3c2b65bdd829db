/*
 * Entry-point codes 1 to 3 for the party joiners view; there is no code 0.
 */
package calnelia.com.yidian.bean.en;

public enum PartyJoinersIntoType {
    PartyDetail(1), MyCreate(2), MyJoiner(3);
    private int value;

    PartyJoinersIntoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
