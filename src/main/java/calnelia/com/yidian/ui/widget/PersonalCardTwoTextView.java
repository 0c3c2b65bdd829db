/*
 * Two-line counter on a person card: a label chosen by a type code, and a number. setText maps the
 * code to a label string and writes both texts.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;

public class PersonalCardTwoTextView extends LinearLayout {

    private TextView desText;
    private TextView countText;
    private Context context;

    public PersonalCardTwoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalCardTwoTextView(Context context) {
        this(context, null);
    }

    public PersonalCardTwoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(this.context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wg_personal_card_two_textview, this);
        desText = (TextView) findViewById(R.id.wg_persona_card_two_textview_des);
        countText = (TextView) findViewById(R.id.wg_persona_card_two_textview_count);
    }

    /**
     * Types 0, 1 and 2 select the following, followed and share labels. Any other type leaves the
     * label empty, so setDesText skips it; the previous label stays while the count still updates.
     */
    public void setText(int type, int count) {
        String desTextStr = "";
        if (type == 0) {
            desTextStr = context.getString(R.string.personal_card_three_following);
        } else if (type == 1) {
            desTextStr = context.getString(R.string.personal_card_three_followed);
        } else if (type == 2) {
            desTextStr = context.getString(R.string.personal_card_three_share);
        }
        setDesText(desTextStr);
        setCountText(String.valueOf(count));
    }

    private void setDesText(String des) {
        // An empty label is skipped.
        if (!TextUtils.isEmpty(des)) {
            desText.setText(des);
        }
    }

    private void setCountText(String count) {
        // String.valueOf of an int is never empty, so the count is always written; for example, 0
        // shows "0".
        if (!TextUtils.isEmpty(count)) {
            countText.setText(count);
        }
    }
}
