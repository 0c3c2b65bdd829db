/*
 * Wraps a list of ConsumeInfo records as a ListEntity, so generic list code can read them through
 * getList.
 */
package calnelia.com.yidian.bean;

import java.util.List;

/**
 * @brief:消费列表
 */
public class ConsumeList extends Entity implements ListEntity<ConsumeInfo> {
    private List<ConsumeInfo> list;

    public List<ConsumeInfo> getList() {
        return list;
    }

    public void setList(List<ConsumeInfo> list) {
        this.list = list;
    }

}
