/*
 * Maps each gender to a fixed int code: Female 0, Male 1.
 */
package calnelia.com.yidian.bean.en;

public enum Gender {
    Female(0), Male(1);
    private int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
