/*
 * Wraps a list of PartyTypeInfo as a ListEntity, so generic list code reads the party types
 * through getList.
 */
package calnelia.com.yidian.bean;

import java.util.List;

/**
 * @brief:派对标签列表
 */

public class PartyTypeList extends Entity implements ListEntity<PartyTypeInfo> {

    private List<PartyTypeInfo> list;

    public List<PartyTypeInfo> getList() {
        return list;
    }

    public void setList(List<PartyTypeInfo> list) {
        this.list = list;
    }
}
