/*
 * Order lifecycle codes 0 to 7, each paired with a status string resource. getStatus decodes a raw
 * code, and getDesc or getResId then supplies the text or its resource id.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum OrderStatus {
    CONFIRMING(0, R.string.pay_status_confirming),//待确认
    TO_BE_PAY(1, R.string.pay_status_to_be_pay),//待支付
    PAYING(2, R.string.pay_status_paying),//支付中
    PAY_FAILED(3, R.string.pay_status_pay_failed),//支付失败
    REJECTED(4, R.string.pay_status_merchants_refused),//商家拒绝
    PAYED(5, R.string.pay_status_paid),//已支付
    FINISHED(6, R.string.pay_status_consumed),//已消费
    CANCELLED(7, R.string.pay_status_canceled);//已取消

    private int value;
    private int resId;

    OrderStatus(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Unknown codes map to CONFIRMING (0), so a value such as 8 shows as confirming instead of
     * returning null.
     */
    public static OrderStatus getStatus(int value) {
        for (OrderStatus anEnum : OrderStatus.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        return CONFIRMING;
    }

    /**
     * Needs a Context because the text is looked up in resources at call time.
     */
    public String getDesc(Context ctx) {
        return ctx.getResources().getString(resId);
    }
}
