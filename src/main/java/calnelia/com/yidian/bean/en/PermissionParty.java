/*
 * Party visibility codes: 0 for secret, 1 for public.
 */
package calnelia.com.yidian.bean.en;

public enum PermissionParty {
    SECRETS(0), PUBLIC(1);
    private int value;

    PermissionParty(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
