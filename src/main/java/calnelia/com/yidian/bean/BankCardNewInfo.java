/*
 * Bank card details: id, bank name, card type, a main-card flag held as an int, the last card
 * digits and a summed available rebate.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class BankCardNewInfo extends Entity implements Serializable {
    private long id;
    private String bankName;
    private int cardType;
    private int isMain;
    private String tailCardNo;
    private double sumAvailableRebate;

    public long getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public int getCardType() {
        return cardType;
    }

    public int getIsMain() {
        return isMain;
    }

    public String getTailCardNo() {
        return tailCardNo;
    }

    public double getSumAvailableRebate() {
        return sumAvailableRebate;
    }

    /**
     * The only setter, so after loading only the rebate total can be changed.
     */
    public void setSumAvailableRebate(double sumAvailableRebate) {
        this.sumAvailableRebate = sumAvailableRebate;
    }
}
