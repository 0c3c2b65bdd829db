/*
 * A code and msg as strings plus an info typed Object, so callers must cast or convert it
 * themselves.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class ResultInfo implements Serializable {
    private String code;
    private String msg;
    private Object info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getInfo() {
        return info;
    }
}
