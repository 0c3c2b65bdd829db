/*
 * Renders one cell of the big member grid, showing either a square avatar with an optional VIP
 * badge or, at position 4, a member count. setData picks what to show from the position and the
 * stored number. setDesignedHeight and setNumber therefore have to be called before it. Without a
 * designed height, the cell size is worked out from the screen width.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

public class PartyMemberListBigCell extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	
	// 控件
	private SimpleDraweeView image;
	/**
	 * Used only at position 4 in the default mode, where it shows the total count instead of an
	 * avatar.
	 */
	private TextView countView;
	private ImageView logoImage;

	// 变量
	private int designedHeight;
	/**
	 * "6" or "5" sets how many leading positions show avatars, and no count cell appears. Null or
	 * empty gives the default of four avatars and a count at position 4.
	 */
	private String number;


	// 初始化构造函数
	public PartyMemberListBigCell(Context context) { this(context, null, 0); }
	public PartyMemberListBigCell(Context context, AttributeSet attrs) { this(context, attrs, 0); }
	public PartyMemberListBigCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context, attrs);
	}

	/* 初始化 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_party_member_list_big_cell, this);
		image = (SimpleDraweeView) findViewById(R.id.party_member_list_big_cell_img);
		countView = (TextView) findViewById(R.id.party_member_list_big_cell_count);
		logoImage = (ImageView) findViewById(R.id.party_member_list_big_cell_logo_img);
	}

	/***************************** 对外接口 *****************************/

	// 初始化数据
	public void setData(User user,int count,int position) {
		// Example: on a 1080-pixel screen where space_24 is 24 and space_32 is 32, cellSpace is
		// 96, totalSpace is 64, and cellWidth is (1080 - 96 - 64) / 6 = 153.
		int cellSpace = getResources().getDimensionPixelSize(R.dimen.space_24) * 4;
		int totalSpace = getResources().getDimensionPixelSize(R.dimen.space_32) * 2;
		// The double screen width is truncated to whole pixels.
		int screenWidth = new Double(DeviceUtils.getScreenWidth()).intValue();
		int cellWidth = (screenWidth - cellSpace - totalSpace) / 6;
		FrameLayout.LayoutParams layoutParams;
		// A non-zero designed height overrides the computed width on both sides of the square.
		if (designedHeight != 0) {
			layoutParams = new FrameLayout.LayoutParams(designedHeight, designedHeight);
		} else {
			layoutParams = new FrameLayout.LayoutParams(cellWidth, cellWidth);
		}
		// isVip may be null, and only the value 1 shows the badge.
		if (user.getIsVip() != null && user.getIsVip() == 1) {
			logoImage.setVisibility(View.VISIBLE);
		}
		else{
			logoImage.setVisibility(View.GONE);
		}
		// When a number is set, positions at or past the limit set neither view. Non-empty values
		// other than "6" and "5" set no image at any position.
		if(!TextUtils.isEmpty(number)){
			// The string is compared by value, so "6" and "06" are treated differently.
			if("6".equals(number)) {
				if (position < 6) {
					image.setLayoutParams(layoutParams);
					image.setVisibility(View.VISIBLE);
					ImageUtils.loadImage(image, user.getHeadImg());
				}
			}
			else if("5".equals(number)){
				if (position < 5) {
					image.setLayoutParams(layoutParams);
					image.setVisibility(View.VISIBLE);
					ImageUtils.loadImage(image, user.getHeadImg());
				}
			}
		}
		else if (position < 4) {
			// Positions 0 to 3 show avatars, position 4 shows the count, and positions past 4 set
			// neither view.
			image.setLayoutParams(layoutParams);
			image.setVisibility(View.VISIBLE);
			ImageUtils.loadImage(image, user.getHeadImg());
		} else if (position == 4) {
			// count is the value passed in by the caller, not a number derived from the position.
			countView.setText(String.valueOf(count));
			countView.setVisibility(View.VISIBLE);
			countView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {}

	// 设置View中图片大小的像素值
	public void setDesignedHeight(int designedHeight) { this.designedHeight = designedHeight; }

	/**
	 * Read only when setData runs, so it must be set before then.
	 */
	public void setNumber(String number){
		this.number = number;
	}
}
