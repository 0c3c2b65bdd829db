/*
 * Carries a list of RSession as a ListEntity; getList returns the stored list, null until setList
 * runs.
 */
package calnelia.com.yidian.bean;

import java.util.List;

public class RSessionList extends Entity implements ListEntity<RSession> {

	private List<RSession> list;
	
    @Override
    public List<RSession> getList() {
        return list;
    }

    public void setList(List<RSession> list) {
        this.list = list;
    }
}
