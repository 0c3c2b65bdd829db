/*
 * Describes a party type: a long id, a name, an icon, a color and a choosable value held as a
 * String rather than a boolean, so callers compare its text. id is primitive, so a type without
 * one reads 0.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class PartyTypeInfo extends Entity implements Serializable {
    private long id;
    private String typeName;
    private String typeIcon;
    private String typeColor;
    private String choosable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public void setTypeColor(String typeColor) {
        this.typeColor = typeColor;
    }

    public String getChoosable() {
        return choosable;
    }
}
