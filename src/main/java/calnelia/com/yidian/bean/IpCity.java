package calnelia.com.yidian.bean;

/**
 * The IP-lookup answer; only the client IP is read.
 */
public class IpCity {
    private String cip;

    public String getCip() {
        return cip;
    }
}
