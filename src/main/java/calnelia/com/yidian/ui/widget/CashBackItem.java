/*
 * One row of a cash-back detail list, bound from a CaseBackInfo in one of two ways. setData loads
 * the item image and shows the amount after a fixed currency character. setNoShowImgData hides the
 * image, indents the body by space_32, and shows the amount with a leading "+" and a trailing unit
 * string. Both show the item name, the create time formatted by DateUtils as a weekday time and as
 * a date time, and the quantity after a count label. Both hide the bottom line on request.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.CaseBackInfo;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

public class CashBackItem extends LinearLayout implements View.OnClickListener {

    private Context context;
    private RelativeLayout bodyLayout;
    private TextView nameView;
    private TextView weekTimeView;
    private TextView dateTimeView;
    private SimpleDraweeView headerImg;
    private TextView cashBackView;
    private TextView countView;
    private View bottomLine;

    public CashBackItem(Context context) {
        this(context, null);
    }

    public CashBackItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CashBackItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_cash_back_detail_item, this);
        nameView = (TextView) findViewById(R.id.cash_back_detail_item_name);
        weekTimeView = (TextView) findViewById(R.id.cash_back_detail_item_week_time);
        dateTimeView = (TextView) findViewById(R.id.cash_back_detail_item_date_time);
        cashBackView = (TextView) findViewById(R.id.cash_back_detail_item_cash_back);
        countView = (TextView) findViewById(R.id.cash_back_detail_item_count);
        headerImg = (SimpleDraweeView) findViewById(R.id.cash_back_detail_item_header_img);
        bottomLine = findViewById(R.id.cash_back_detail_item_bot_short_line);
        bodyLayout = (RelativeLayout) findViewById(R.id.cash_back_detail_item_body_layout);
    }

    /**
     * info and info.getItem() must be non-null; neither is checked before use.
     */
    public void setData(CaseBackInfo info, boolean isHideBottomLine) {
        nameView.setText(info.getItem().getItemName());
        weekTimeView.setText(DateUtils.formatWeekdayTime(info.getCreateTime()));
        dateTimeView.setText(DateUtils.formatDateTime(info.getCreateTime()));
        // MoneyMath.formatCents turns the stored amount into the displayed money text, which is
        // then prefixed with a fixed currency character.
        cashBackView.setText("\uffe5" + MoneyMath.formatCents(info.getAmount()));
        // The count label string is followed directly by the quantity, for example the label then
        // "3".
        countView.setText(getResources().getString(R.string.count) + String.valueOf(info.getQuantity()));
        ImageUtils.loadImage(headerImg,info.getItem().getItemImg());
        // Both time views are made visible on every bind.
        weekTimeView.setVisibility(View.VISIBLE);
        dateTimeView.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(isHideBottomLine ? View.GONE : View.VISIBLE);
    }

    public void setNoShowImgData(CaseBackInfo info, boolean isHideBottomLine) {
        nameView.setText(info.getItem().getItemName());
        weekTimeView.setText(DateUtils.formatWeekdayTime(info.getCreateTime()));
        dateTimeView.setText(DateUtils.formatDateTime(info.getCreateTime()));
        // The amount gets a leading "+" and the R.string.element unit instead of the currency
        // character used in setData.
        cashBackView.setText("+" + MoneyMath.formatCents(info.getAmount()) + getResources().getString(R.string.element));
        countView.setText(getResources().getString(R.string.count) + String.valueOf(info.getQuantity()));
        headerImg.setVisibility(View.GONE);
        weekTimeView.setVisibility(VISIBLE);
        dateTimeView.setVisibility(VISIBLE);
        // LayoutParams here resolves to LinearLayout.LayoutParams through the superclass, so the
        // cast needs the body's params to be of that type.
        LayoutParams bodyParams = (LayoutParams) bodyLayout.getLayoutParams();
        bodyParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.space_32), 0, 0, 0);
        bodyLayout.setLayoutParams(bodyParams);
        LayoutParams bottomParams = (LayoutParams) bottomLine.getLayoutParams();
        // This clears any margins the layout gave the bottom line before the params are reapplied.
        bottomParams.setMargins(0, 0, 0, 0);
        bottomLine.setVisibility(isHideBottomLine ? View.GONE : View.VISIBLE);
        bottomLine.setLayoutParams(bottomParams);
    }

    @Override
    public void onClick(View v) {

    }
}
