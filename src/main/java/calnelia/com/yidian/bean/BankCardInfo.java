/*
 * Holds a bank card callback as two plainly settable fields, an int identifier and the card number
 * string.
 */
package calnelia.com.yidian.bean;

/**
 * @brief：银行卡回调实体类
 */
public class BankCardInfo {
    private int abcId;//唯一标识符
    private String bankCardNo;//银行卡号

    public int getAbcId() {
        return abcId;
    }

    public void setAbcId(int abcId) {
        this.abcId = abcId;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
}
