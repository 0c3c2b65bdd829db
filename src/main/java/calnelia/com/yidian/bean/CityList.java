/*
 * Holds a City list for ListEntity; getList returns the stored reference, which stays null until
 * setList runs.
 */
package calnelia.com.yidian.bean;

import java.util.List;

public class CityList extends Entity implements ListEntity<City> {
    private List<City> list;

    public List<City> getList() {
        return list;
    }

    public void setList(List<City> list) {
        this.list = list;
    }
}
