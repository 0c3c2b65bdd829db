/*
 * Carries a list of RMessageInfo as a ListEntity; getList returns the stored list, null until
 * setList runs.
 */
package calnelia.com.yidian.bean;

import java.util.List;

public class RMessageList extends Entity implements ListEntity<RMessageInfo> {

	private List<RMessageInfo> list;

    @Override
    public List<RMessageInfo> getList() {
        return list;
    }

    public void setList(List<RMessageInfo> list) {
        this.list = list;
    }
}
