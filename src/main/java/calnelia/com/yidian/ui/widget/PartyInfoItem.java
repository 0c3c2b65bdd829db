/*
 * Shows a party's join limit, joined count, start time and pay type in four text views. setData
 * fills all four from a PartyInfo. Each of the four subtitle setters overwrites one of those
 * views, so calling one after setData replaces just that field.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.en.PartyPayStringType;
import calnelia.com.yidian.util.DateUtils;

public class PartyInfoItem extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView joinSizeView, joinCountView, beginTimeView, payTypeView;

    public PartyInfoItem(Context context) {
        this(context, null);
    }

    public PartyInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_info_item, this);
        joinSizeView = (TextView) findViewById(R.id.party_join_size);
        joinCountView = (TextView) findViewById(R.id.party_join_count);
        beginTimeView = (TextView) findViewById(R.id.party_begin_time);
        payTypeView = (TextView) findViewById(R.id.party_pay_type);

    }

    //设置数据
    public void setData(Context context, PartyInfo partyInfo) {
        // The start time goes through DateUtils.formatTime; the joined count is formatted into a
        // string resource, while the limit is shown as a bare number.
        beginTimeView.setText(DateUtils.formatTime(partyInfo.getStartTime()));
        joinSizeView.setText(partyInfo.getJoinLimit() + "");
        joinCountView.setText(context.getString(R.string.party_join_count, partyInfo.getJoinNum()));
        // PartyPayStringType maps the numeric pay type to its display label.
        payTypeView.setText(PartyPayStringType.getPartyPayType(context, partyInfo.getPayType()));


    }

    //设置ItemLeftTopSubtitle
    public void setLeftTopSubtitle(String text) {
        // Left-top is the join-limit view.
        joinSizeView.setText(text);
    }

    //设置ItemLeftBottomSubtitle
    public void setLeftBottomSubtitle(String text) {
        // Left-bottom is the start-time view.
        beginTimeView.setText(text);
    }

    //设置ItemRightTopSubtitle
    public void setRightTopSubtitle(String text) {
        // Right-top is the joined-count view.
        joinCountView.setText(text);
    }

    //设置ItemLeftCenterSubtitle
    public void setLeftCenterSubtitle(String text) {
        // Left-center is the pay-type view.
        payTypeView.setText(text);
    }

    @Override
    public void onClick(View v) {

    }
}
