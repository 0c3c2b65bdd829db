/*
 * Visibility scope codes 0 to 3: party square, sharing circle, everyone, or secret.
 */
package calnelia.com.yidian.bean.en;

public enum PermissionStatus {
    PARTY_SQUARE(0), SHARING_CIRCLE(1), ALL(2), SECRETS(3);

    private int value;

    PermissionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
