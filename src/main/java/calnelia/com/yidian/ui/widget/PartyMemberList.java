/*
 * Shows a row of at most four round avatars loaded from URL strings, plus a count view that
 * appears only when more than four URLs are given. The layout is inflated once at construction.
 * Each setData call with a non-null list clears the row and rebuilds it. getTitle looks up the
 * title view so callers can set its text.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.ImageUtils;

import java.util.List;

public class PartyMemberList extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Kept for inflating the layout in init.
	 */
	private Context context;
	
	// 控件
	private TextView titleView;
	/**
	 * Holds the avatar views and is emptied at the start of every setData call with a non-null
	 * list, so avatars never pile up across calls.
	 */
	private LinearLayout listBody;
	private TextView cellCount;
	
	// 初始化构造函数
	public PartyMemberList(Context context) { this(context, null, 0); }
	public PartyMemberList(Context context, AttributeSet attrs) { this(context, attrs, 0); }
	public PartyMemberList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context, attrs);
	}
	
	/* 初始化 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_party_member_list, this);
		
		listBody = (LinearLayout) findViewById(R.id.party_member_list_body);
	}
	
	/***************************** 对外接口 *****************************/
	
	// 初始化数据
	public void setData(List<String> listData) {
		// A null list leaves the current avatars and the count view as they were.
		if(listData != null){
			int listSize = listData.size();
			listBody.removeAllViews();
			
			// Each avatar is a square of space_64 pixels with a space_16 left margin.
			int cellSize = getResources().getDimensionPixelSize(R.dimen.space_64);
			int leftMargin = getResources().getDimensionPixelSize(R.dimen.space_16);
			// One LayoutParams instance is shared by every avatar added in this call.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
			params.setMargins(leftMargin, 0, 0, 0);
			// For up to four entries every one is drawn and the count view is hidden.
			if (listSize < 5) {
				cellCount = (TextView) findViewById(R.id.party_member_list_cell_count);
				cellCount.setVisibility(View.GONE);
				// The loop always runs four times, but only the first listSize passes add a view.
				// For 3 URLs, three avatars are added; for an empty list, none are added and the
				// count stays hidden.
				for (int i = 0; i < 4; i++) {
					if (i < listSize) {
						SimpleDraweeView headerImage = new SimpleDraweeView(getContext());
						// A radius far larger than the cell rounds the avatar into a circle.
						RoundingParams roundingParams = RoundingParams.fromCornersRadius(500.0f);
						headerImage.getHierarchy().setRoundingParams(roundingParams);
						headerImage.setLayoutParams(params);
						// The black26 colour shows until the image at that URL has loaded.
						headerImage.getHierarchy().setPlaceholderImage(R.color.black26);
						ImageUtils.loadImage(headerImage, listData.get(i));
						
						listBody.addView(headerImage);
					}
				}
			} else if (listSize > 4) {
				// Only lists of five or more reach this branch. The count shows the full size, not
				// the hidden remainder: for 7 URLs, four avatars are drawn and the text is "7".
				cellCount = (TextView) findViewById(R.id.party_member_list_cell_count);
				cellCount.setVisibility(View.VISIBLE);
				cellCount.setText(String.valueOf(listSize));
				
				for (int i = 0; i < 4; i++) {
					if (i < listSize) {
						SimpleDraweeView headerImage = new SimpleDraweeView(getContext());
						RoundingParams roundingParams = RoundingParams.fromCornersRadius(500.0f);
						headerImage.getHierarchy().setRoundingParams(roundingParams);
						headerImage.setLayoutParams(params);
						headerImage.getHierarchy().setPlaceholderImage(R.color.black26);
						ImageUtils.loadImage(headerImage, listData.get(i));
						
						listBody.addView(headerImage);
					}
				}
			}
		}
	}
	
	// 获取标题view
	public TextView getTitle() {
		// The title is looked up again on every call instead of being cached in init.
		titleView = (TextView) findViewById(R.id.party_member_list_title);
		return titleView;
	}

	@Override
	public void onClick(View v) {}
}
