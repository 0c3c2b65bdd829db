/*
 * Maps integer after-sale refund status codes to constants and their display strings. getStatus
 * turns a code into a constant, and getDesc resolves that constant's string resource through the
 * Context the caller passes in.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum AfterPayStatus {
    NORMAL(0, R.string.after_status_normal),
    TO_BE_REFUND(1, R.string.after_status_to_be_repay),
    REFUNDING(2, R.string.after_status_repaying),
    REFUND_FAIED(3, R.string.after_status_repay_failed),//退款失败
    REFUND_SUCCEED(4, R.string.after_status_repayed);//退款成功

    private int value;
    AfterPayStatus(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    private int resId;

    public String getDesc(Context ctx){
        return ctx.getResources().getString(resId);
    }

    /**
     * Scans values() in order; an unmatched code such as 9 or -1 falls back to NORMAL rather than
     * null.
     */
    public static AfterPayStatus getStatus(int status) {
        for (AfterPayStatus anEnum : AfterPayStatus.values()) {
            if (anEnum.getValue() == status) {
                return anEnum;
            }
        }
        return AfterPayStatus.NORMAL;
    }
}
