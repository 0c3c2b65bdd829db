package calnelia.com.yidian.bean;

import java.io.Serializable;

public class CaseBackInfo extends Entity implements Serializable {
    private long id;
    private long createTime;
    private long amount;
    private int quantity;
    private OrderItemInfo item;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public OrderItemInfo getItem() {
        return item;
    }

    public void setItem(OrderItemInfo item) {
        this.item = item;
    }
}
