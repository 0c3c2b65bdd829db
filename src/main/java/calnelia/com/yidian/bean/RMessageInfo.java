/*
 * Holds two int fields, a text msg and an RBodyInfo body, each with a getter and a setter; the
 * ints read 0 and body stays null until set, and serializing an instance also serializes body.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RMessageInfo extends Entity implements Serializable {
    private int mt;
    private int st;
    private String msg;
    private RBodyInfo body;

    public int getMt() {
        return mt;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RBodyInfo getBody() {
        return body;
    }

    public void setBody(RBodyInfo body) {
        this.body = body;
    }
}
