/*
 * Wraps a List of User objects, typed as ListEntity<User>, with a plain getter and setter.
 */
package calnelia.com.yidian.bean;

import java.util.List;

public class UserList extends Entity implements ListEntity<User> {
    private List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
