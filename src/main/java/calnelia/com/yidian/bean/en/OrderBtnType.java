/*
 * Maps order status codes 0 to 7 to the label resource for an order's button. Most codes share the
 * contact-merchant string, while 1, 5 and 6 each get their own.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum OrderBtnType {
    TO_BE_CONFIRMED(0, R.string.contact_merchant), TO_BE_PAID(1, R.string.now_to_pay), PAYMENT_ING(2, R.string.contact_merchant), PAYMENT_FAIL(3, R.string.contact_merchant), MERCHANTS_REFUSED(4, R.string.contact_merchant), PAID(5, R.string.consumption_code), CONSUMPTION(6, R.string.now_share), CANCELLED(7, R.string.contact_merchant);

    private int value;
    private int resId;

    OrderBtnType(int type, int resId) {
        this.value = type;
        this.resId = resId;

    }

    public int getValue() {
        return value;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Resolves this constant's button label through the given Context's resources.
     */
    public String getBankCardName(Context ctx) {
        return ctx.getResources().getString(resId);
    }

    /**
     * Unmatched codes fall back to TO_BE_CONFIRMED, whose label is the contact-merchant string.
     */
    public static String getCardType(Context ctx, int type) {
        for (OrderBtnType cardType : OrderBtnType.values()) {
            if (type == cardType.getValue()) {
                return cardType.getBankCardName(ctx);
            }
        }
        return TO_BE_CONFIRMED.getBankCardName(ctx);
    }
}
