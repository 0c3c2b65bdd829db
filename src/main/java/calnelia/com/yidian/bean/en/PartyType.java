/*
 * Party category codes from 10000 to 10004, each with a string resource. ALL (10000) also serves
 * as the fallback for codes that match nothing.
 */
package calnelia.com.yidian.bean.en;

import android.content.Context;

import calnelia.com.yidian.R;

public enum PartyType {
    ALL(10000, R.string.party_type_all), EATING(10001, R.string.party_type_eating), SINGING(10002, R.string.party_type_singing), MOVIE(10003, R.string.party_type_movie), COFFEE(10004, R.string.party_type_coffee);

    PartyType(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    private int value;

    public int getValue() {
        return value;
    }

    private int resId;

    /**
     * Combines getStatus and getDesc, so an unknown code like 10009 is shown with the ALL label.
     */
    public static String getPartyType(Context ctx, int type) {
        return getStatus(type).getDesc(ctx);
    }
    public String getDesc(Context ctx) {
        return ctx.getResources().getString(resId);
    }

    public static PartyType getStatus(int value) {
        for (PartyType anEnum : PartyType.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }
        return PartyType.ALL;
    }
}
