/*
 * Payment status codes 0 to 3 with string resources. getStatus decodes a raw code, and getDesc
 * turns the constant into text using a Context.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum PayStatus {
    TO_BE_PAY(0, R.string.pay_status_to_be_pay), //待支付
    PAYING(1, R.string.pay_status_paying),//支付中
    PAYED(2, R.string.pay_status_pay_succeed),//已支付
    PAY_FAILED(3, R.string.pay_status_pay_failed);//支付失败

    private int value;
    private int resId;

    PayStatus(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public String getDesc(Context ctx){
        return ctx.getResources().getString(resId);
    }
    /**
     * Unmatched codes become TO_BE_PAY (0). The numbering differs from OrderStatus: PAYING is 1
     * here but 2 there.
     */
    public static PayStatus getStatus(int value) {
        for (PayStatus anEnum : PayStatus.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        return PayStatus.TO_BE_PAY;
    }
}
