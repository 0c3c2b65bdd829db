/*
 * Wraps a list of CaseBackInfo records as a ListEntity, so generic list code can read them through
 * getList.
 */
package calnelia.com.yidian.bean;

import java.util.List;

/**
 * @brief:返利列表
 */
public class CashBackList extends Entity implements ListEntity<CaseBackInfo> {
    private List<CaseBackInfo> list;

    public List<CaseBackInfo> getList() {
        return list;
    }

    public void setList(List<CaseBackInfo> list) {
        this.list = list;
    }

}
