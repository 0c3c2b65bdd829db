package calnelia.com.yidian.bean;

import com.google.gson.Gson;

/**
 * The request envelope; not an Entity, so only these three fields go into its JSON.
 */
public class ReqJson {
    private long timestamp;
    private String params;
    private String sign;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
