package calnelia.com.yidian.bean.en;

/**
 * A user whose userType is null counts as USER.
 */
public enum UserType {
    USER(0), MERCHANT(1);
    private int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
