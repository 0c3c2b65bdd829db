/*
 * Two read states, each with a fixed integer code, 0 or 1, returned by getValue.
 */
package calnelia.com.yidian.global.listener;

/**
 * 此枚举类表示用户阅读信息的状态
 * 
 */
public enum ReadStatus {
    /** 在程序中表示为0 */
    Unread(0),

    /** 在程序中表示为1 */
    Read(1);

    private int value;

    ReadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
