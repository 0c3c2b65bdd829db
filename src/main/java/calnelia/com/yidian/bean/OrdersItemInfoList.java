/*
 * Wraps a list of OrderItemInfo as a ListEntity, so generic list code reads the order items
 * through getList.
 */
package calnelia.com.yidian.bean;

import java.util.List;

/**
 * @brief：订单列表
 */

public class OrdersItemInfoList extends Entity implements ListEntity<OrderItemInfo> {

    private List<OrderItemInfo> list;

    public List<OrderItemInfo> getList() {
        return list;
    }

    public void setList(List<OrderItemInfo> list) {
        this.list = list;
    }
}
