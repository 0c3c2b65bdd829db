/*
 * Gathers the data for one payment: the recommend's id and code, the payment mode, the pay
 * password, a long amount and a PayType. Every field is settable, so callers fill it piece by
 * piece.
 */
package calnelia.com.yidian.bean;

import calnelia.com.yidian.bean.en.PayType;
import java.io.Serializable;

public class PayData extends Entity implements Serializable {
    private String recommendId;
    private String recommendCode;
    private String paymentMode;
    private String payPassword;
    /**
     * amount is a long, while OrderInfo and RecommendInfo keep prices as ints, so copying a price
     * in widens it without loss, but narrowing amount back to int drops the high bits of values
     * past Integer.MAX_VALUE.
     */
    private long amount;
    private PayType payType;

    public String getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }
}
