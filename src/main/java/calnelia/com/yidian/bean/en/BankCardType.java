/*
 * Pairs bank card type codes 1 to 4 with string resources. getCardType goes straight from a raw
 * code to the localized card name, resolving it through the Context passed in.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum BankCardType {
    DEBIT_CARD(1, R.string.debit_card), SEMI_CREDIT_CARD(2, R.string.semi_credit_card), CREDIT_CARD(3, R.string.credit_card), PREPAID_CARD(4, R.string.prepaid_card);

    private int value;
    private int resId;

    BankCardType(int type, int resId) {
        this.value = type;
        this.resId = resId;

    }

    public int getValue() {
        return value;
    }

    public int getResId() {
        return resId;
    }

    public String getBankCardName(Context ctx) {
        return ctx.getResources().getString(resId);
    }

    /**
     * Any code outside 1..4, including 0, yields the debit card name, so callers never get null
     * back.
     */
    public static String getCardType(Context ctx, int type) {
        for (BankCardType cardType : BankCardType.values()) {
            if (type == cardType.getValue()) {
                return cardType.getBankCardName(ctx);
            }
        }
        return DEBIT_CARD.getBankCardName(ctx);
    }
}
