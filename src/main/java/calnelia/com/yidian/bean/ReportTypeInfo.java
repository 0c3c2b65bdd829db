/*
 * A report type's id and content text; only content can be replaced after creation, since id has a
 * getter only.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class ReportTypeInfo implements Serializable {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
