/*
 * Maps party payment codes 0 and 1 to display strings. getPartyPayType resolves a raw code to text
 * through the supplied Context.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum PartyPayStringType {
    MePay(0, R.string.party_me_pay), ForPay(1, R.string.party_other_pay);

    private int value;
    private int resId;

    PartyPayStringType(int type, int resId) {
        this.value = type;
        this.resId = resId;

    }

    public int getValue() {
        return value;
    }

    public int getResId() {
        return resId;
    }

    public String getPartyPayName(Context ctx) {
        return ctx.getResources().getString(resId);
    }

    /**
     * Any code other than 1 ends up with the MePay text, because unmatched codes fall back to
     * MePay.
     */
    public static String getPartyPayType(Context ctx, int type) {
        for (PartyPayStringType cardType : PartyPayStringType.values()) {
            if (type == cardType.getValue()) {
                return cardType.getPartyPayName(ctx);
            }
        }
        return MePay.getPartyPayName(ctx);
    }
}
