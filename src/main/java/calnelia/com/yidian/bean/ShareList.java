package calnelia.com.yidian.bean;

import java.util.List;

/**
 * Carries a list of ShareInfo as a ListEntity; getList returns the stored list, null until setList
 * runs.
 */
public class ShareList extends Entity implements ListEntity<ShareInfo>{
    private List<ShareInfo> list;
    @Override
    public List<ShareInfo> getList() {
        return list;
    }

    public void setList(List<ShareInfo> list) {
        this.list = list;
    }

}
