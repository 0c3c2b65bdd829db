/*
 * Read-only record with id, creation time, amount, quantity and one order item. Every field has
 * only a getter.
 */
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

    public long getCreateTime() {
        return createTime;
    }

    public long getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public OrderItemInfo getItem() {
        return item;
    }
}
