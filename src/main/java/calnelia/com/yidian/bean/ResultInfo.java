package calnelia.com.yidian.bean;

import java.io.Serializable;

public class ResultInfo implements Serializable {
    private String code;
    private String msg;
    private Object info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
