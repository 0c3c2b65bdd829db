/*
 * Four message send states, each with a fixed integer code from -1 to 2, returned by getCode.
 */
package calnelia.com.yidian.global.listener;

/**
 * 此枚举类表示发送的信息的状态
 * 
 */
public enum SendStatus {

	/** 在程序中表示为-1 */
	Failed(-1),
	/** 在程序中表示为0 */
	Sent(0),
	/** 在程序中表示为1 */
	Income(1),
	/** 在程序中表示为2 */
	Sending(2);

	private int code;

	private SendStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
