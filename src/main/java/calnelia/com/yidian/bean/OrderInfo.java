/*
 * Holds one order: ids and codes, int status fields, two long times, three int prices, the
 * merchant with its OrderItemInfo lines, and a payment mode. Only merchant, items and paymentMode
 * can be changed after creation; every other field has a getter only.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public class OrderInfo extends Entity implements Serializable {
    private String id;
    private String code;
    private String consumeCode;
    /**
     * status, afterStatus and type are plain ints with no named values here, so callers compare
     * raw numbers, and an absent value reads 0.
     */
    private int status;
    private int afterStatus;
    private int type;
    private long createTime;
    private long startTime;
    private int totalPrice;
    private int discountPrice;
    private int goBackPrice;
    /**
     * merchantId is a String here, while OrderItemInfo and OrderItem keep merchantId as a long, so
     * the two cannot be compared without converting one side.
     */
    private String merchantId;
    private MerchantInfo merchant;
    private List<OrderItemInfo> items;
    private String paymentMode;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getConsumeCode() {
        return consumeCode;
    }

    public int getStatus() {
        return status;
    }

    public int getAfterStatus() {
        return afterStatus;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public int getGoBackPrice() {
        return goBackPrice;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public MerchantInfo getMerchant() {
        return merchant;
    }

    public void setMerchant(MerchantInfo merchant) {
        this.merchant = merchant;
    }

    public List<OrderItemInfo> getItems() {
        return items;
    }

    public void setItems(List<OrderItemInfo> items) {
        this.items = items;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
