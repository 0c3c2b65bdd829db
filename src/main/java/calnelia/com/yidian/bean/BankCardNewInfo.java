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

    public void setId(long id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getIsMain() {
        return isMain;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    public String getTailCardNo() {
        return tailCardNo;
    }

    public void setTailCardNo(String tailCardNo) {
        this.tailCardNo = tailCardNo;
    }

    public double getSumAvailableRebate() {
        return sumAvailableRebate;
    }

    public void setSumAvailableRebate(double sumAvailableRebate) {
        this.sumAvailableRebate = sumAvailableRebate;
    }
}
