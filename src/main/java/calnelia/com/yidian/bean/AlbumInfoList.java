/*
 * List entity of album entries. The list starts empty, and setList replaces it by reference, so a
 * null list is kept as null.
 */
package calnelia.com.yidian.bean;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfoList extends Entity implements ListEntity<AlbumInfo> {
    private List<AlbumInfo> list = new ArrayList<>();

    public List<AlbumInfo> getList() {
        return list;
    }

    public void setList(List<AlbumInfo> list) {
        this.list = list;
    }
}
