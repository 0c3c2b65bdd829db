/*
 * Payment mode codes: 0 for paying oneself, 1 for asking another to pay.
 */
package calnelia.com.yidian.bean.en;

public enum PartyPayType {
    MePay(0), AskForPay(1);

    private int value;

    PartyPayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
