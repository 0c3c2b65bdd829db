/*
 * Describes a recommend: id, code, the party id it belongs to, int total and discount prices, and
 * a payment mode. Only partyId and paymentMode are settable; partyId is a primitive long, so 0
 * reads the same as unset.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RecommendInfo extends Entity implements Serializable {
    private String id;
    private String code;
    private long partyId;
    private int totalPrice;
    private int discountPrice;
    private String paymentMode;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
