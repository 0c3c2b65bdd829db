/*
 * Holds a paged list of PartyInfo together with the list state: a scroll position, a current page
 * starting at 1, a refresh flag and whether another page may be loaded. A list screen can use
 * these to restore and extend its view.
 */
package calnelia.com.yidian.bean;

import java.util.List;

/**
 * 派对列表
 */

public class PartyList extends Entity implements ListEntity<PartyInfo> {

    private List<PartyInfo> list;
    private int scrollY=0;//滑动的Y值
    private boolean isRefresh=false;//是否是下拉刷新的数据

    private int currentPage=1;//当前页
    private boolean enableLoad=true;//是否可以加载下一页

    public List<PartyInfo> getList() {
        return list;
    }

    public void setList(List<PartyInfo> list) {
        this.list = list;
    }
    
    /**
     * Appends each item in order to the existing list, without removing duplicates. The list must
     * already be set, since a null list or a null addList throws NullPointerException.
     */
    public void addList(List<PartyInfo> addList) {
        for(PartyInfo partyInfo:addList){
            list.add(partyInfo);
        }
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isEnableLoad() {
        return enableLoad;
    }

    public void setIsEnableLoad(boolean enableLoad) {
        this.enableLoad = enableLoad;
    }
}
