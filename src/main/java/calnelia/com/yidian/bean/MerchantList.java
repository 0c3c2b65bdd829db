/*
 * Holds a MerchantInfo list for ListEntity; getList hands back the stored reference, null until
 * setList runs.
 */
package calnelia.com.yidian.bean;

import java.util.List;

public class MerchantList extends Entity implements ListEntity<MerchantInfo> {
    private List<MerchantInfo> list;

    public List<MerchantInfo> getList() {
        return list;
    }

    public void setList(List<MerchantInfo> list) {
        this.list = list;
    }
}
