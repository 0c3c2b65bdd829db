/*
 * Holds an OrderInfo list for ListEntity; getList returns the stored reference, or null before
 * setList runs.
 */
package calnelia.com.yidian.bean;

import java.util.List;

public class OrdersList extends Entity implements ListEntity<OrderInfo> {
    private List<OrderInfo> list;

    public List<OrderInfo> getList() {
        return list;
    }

    public void setList(List<OrderInfo> list) {
        this.list = list;
    }
}
