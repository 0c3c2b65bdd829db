/*
 * Shows a row of selectable order-item cells followed by an add cell, and forwards taps to an
 * OnViewPairTapListener. setItems rebuilds the row, resetting each OrderItem's id to its list
 * position. It wires a select handler that checks only the tapped cell and a remove handler on the
 * cell's image view. The add cell is appended only while there are fewer than nine items. The
 * single-view and indexed addView forms and removeView are redirected into the inner layout, so
 * views added from outside land in the row.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnViewPairTapListener;
import calnelia.com.yidian.util.DeviceUtils;

import java.util.List;

public class HorizontalScroll extends LinearLayout {

	private Context context;
	private LinearLayout layout;
	private View line;

	private OnViewPairTapListener clickListener;
	
	public HorizontalScroll(Context context) {
		this(context,null);
	}

	public HorizontalScroll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.wg_horizontal_scoll,this);

		layout = (LinearLayout) this.findViewById(R.id.wg_horizontal_layout);
		line = this.findViewById(R.id.wg_horizontal_line);
	}

	public void setItems(List<OrderItem> items){
		// A null or empty list leaves the current row untouched, including any add cell.
		if(items!=null&&items.size()>0){		
			if(layout.getChildCount()>0){
				layout.removeAllViews();
			}
			line.setVisibility(View.VISIBLE);
			addItemViews(items);
			addAddButton(items);
		}

	}

	private void addItemViews(List<OrderItem> items) {
		for(int i=0;i<items.size();i++){
			final SelectedImgView itemView=new SelectedImgView(context);
			// Ids are overwritten with the position as a string, e.g. the third item becomes "2",
			// so ids shift whenever the list is rebuilt after a removal.
			items.get(i).setId(String.valueOf(i));
			itemView.setData(items.get(i));
			setOnClickItemListener(itemView);
			setOnLeftTopClickItemListener(itemView);
			layout.addView(itemView);
		}
	}

	/**
	 * Works like a radio group: the tapped cell is checked and every other SelectedImgView in the
	 * row is unchecked.
	 */
	public void setOnClickItemListener(final SelectedImgView item){
		 item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for(int i=0;i<layout.getChildCount();i++){
					// The instanceof check skips the add cell, which is a plain inflated view.
					if(layout.getChildAt(i) instanceof SelectedImgView){
						SelectedImgView hv=(SelectedImgView)layout.getChildAt(i);
						hv.setChecked(v.equals(hv) ? true : false);

					}

				}
				if(clickListener!=null){
					// For item taps onCellClick gets the SelectedImgView. For the add cell it gets
					// that cell's view, so listeners must tell the two apart by type.
					clickListener.onCellClick(item);
				}

			}
		});
	}

	/** 设置移除按钮的事件 **/
	public void setOnLeftTopClickItemListener(final SelectedImgView item){
		item.getImageView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					// The item's image view is its remove button.
					clickListener.onRemoveClick(item);
				}

			}
		});
	}
	
	/** 添加一个添加按钮 **/
	private void addAddButton(List<OrderItem> items){
		// With 8 items the add cell is shown; at 9 or more it is left out.
		if(items.size()<9){
			View addView=LayoutInflater.from(context).inflate(R.layout.wg_add_view, null);
			LinearLayout addLayout=(LinearLayout) addView.findViewById(R.id.wg_add_add_body);
			// The add cell is one sixth of the screen width square: 1080 px gives 180.
			int pwidth=new Float(DeviceUtils.getScreenWidth()).intValue();
			ViewGroup.LayoutParams params=addLayout.getLayoutParams();
			params.height=pwidth/6;
			params.width=pwidth/6;
			addLayout.setLayoutParams(params);
			addLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clickListener!=null){
						clickListener.onCellClick(v);
					}
				}
			});

			layout.addView(addView);
		}
	}

	/**
	 * Redirected so that children go into the inner row rather than beside it in this outer
	 * LinearLayout.
	 */
	@Override
	public void addView(View child) {
		layout.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		layout.addView(child, index);
	}
	
	@Override
	public void removeView(View view) {
		layout.removeView(view);
	}
	
	public LinearLayout getLayout() {
		return layout;
	}
	
	public void setOnHorizontalScrollItemClickListener (OnViewPairTapListener hsic){
		this.clickListener=hsic;
	}
	
	
}
