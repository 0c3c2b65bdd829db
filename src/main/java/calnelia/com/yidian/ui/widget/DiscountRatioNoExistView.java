/*
 * Shows one discount entry: a discount value, a ratio value and a list of goods, with two tap
 * areas. setData formats both values through MoneyMath and builds the goods adapter, which
 * receives the item listener and this view's position when it is created, so
 * setOnDiscountItemListener and setPosition must be called before setData. Taps on the left and
 * right areas go to the pair listener.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SwipeDiscountAdapter;
import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnViewTripleIntListener;
import calnelia.com.yidian.listener.OnViewPairListener;
import calnelia.com.yidian.util.MoneyMath;

import java.util.List;

public class DiscountRatioNoExistView extends LinearLayout implements View.OnClickListener {

	private TextView discountValueView, ratioValueView;
	private NoVerScrollListView listView;
	private LinearLayout leftClickView, rightClickView;
	private SwipeDiscountAdapter adapter;
	private OnViewTripleIntListener itemListener;
	private OnViewPairListener clickListener;
	/**
	 * This entry's index in the outer list, handed to the adapter and to tap callbacks.
	 */
	private int position;
	private int defaultValue = 1000;
	private Context context;

	public DiscountRatioNoExistView(Context context) {
		this(context, null);
	}

	public DiscountRatioNoExistView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiscountRatioNoExistView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_discount_ratio_no_exist_view, this);

		discountValueView = (TextView) findViewById(R.id.wg_discount_ratio_no_exist_discount_value);
		ratioValueView = (TextView) findViewById(R.id.wg_discount_ratio_no_exist_ratio_value);
		listView = (NoVerScrollListView) findViewById(R.id.wg_discount_ratio_no_exist_list);
		leftClickView = (LinearLayout) findViewById(R.id.wg_discount_ratio_no_exist_onclick_left);
		rightClickView = (LinearLayout) findViewById(R.id.wg_discount_ratio_no_exist_onclick_right);

		// 设置监听
		leftClickView.setOnClickListener(this);
		rightClickView.setOnClickListener(this);
	}

	public void setNoVerScrollListView(List<OrderItem> items) {
		// Null leaves the existing adapter in place; each non-null call builds a fresh one.
		if (items != null) {
			adapter = new SwipeDiscountAdapter(context, items);
			adapter.setOnDiscountClickListener(itemListener);
			adapter.setPosition(position);
			listView.setAdapter(adapter);
			listView.setDivider(null);
		}
	}

	public void setDiscountValue(String value) {
		discountValueView.setText(value);
	}

	public void setRatioValue(String value) {
		ratioValueView.setText(value);
	}

	public void setData(DiscountItemInfo item) {
		if (item != null) {
			// Discount and ratio use different MoneyMath formats; the getters parse the displayed
			// text back.
			setDiscountValue(MoneyMath.formatScaledByTen(item.getDiscountValue()));
			setRatioValue(MoneyMath.moneyToStrScaleHundred(item.getRatioValue()));
			setNoVerScrollListView(item.getGoodsList());
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public float getDiscountValue() {
		// Parses the shown text; Float.valueOf throws NumberFormatException on text that is not a
		// number, such as an empty field.
		return Float.valueOf(discountValueView.getText().toString());
	}

	public float getRatioValue() {
		return Float.valueOf(ratioValueView.getText().toString());
	}

	public NoVerScrollListView getNoVerScrollListView() {
		return listView;
	}

	@Override
	public void onClick(View v) {
		// The left area holds the discount and the right area the ratio; each reports this view's
		// position.
		if (v == leftClickView) {
			if (clickListener != null) {
				clickListener.onDiscountClick(this, position);
			}
		} else if (v == rightClickView) {
			if (clickListener != null) {
				clickListener.onRatioClick(this, position);
			}
		}
	}

	/**
	 * Only reaches adapters built after this call.
	 */
	public void setOnDiscountItemListener(OnViewTripleIntListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Without this listener, taps on either area do nothing.
	 */
	public void setOnDiscountRatioNoExistViewClickListener(OnViewPairListener clickListener) {
		this.clickListener = clickListener;
	}

}
