/*
 * Pairs an integer result code with an IpLocate payload; unlike most beans here it neither extends
 * Entity nor implements Serializable.
 */
package calnelia.com.yidian.bean;

public class IpLocateResult {
    private int code;
    private IpLocate data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public IpLocate getData() {
        return data;
    }

    public void setData(IpLocate data) {
        this.data = data;
    }
}
