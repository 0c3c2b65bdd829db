/*
 * Shows a title above a grid of member cells built by PartyMemberBigCellAdapter, and passes grid
 * item taps to an OnItemSelectListener. setItemHeight and setNumber only store values, which reach
 * an adapter when setData or setAccountData creates one. They must therefore be called before
 * those methods to take effect. setAccountData wraps album images as Users that hold only a
 * head-image URL, so the same adapter can show them.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyMemberBigCellAdapter;
import calnelia.com.yidian.bean.AlbumInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class PartyMemberListBig extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	
	// 控件
	private TextView                  titleView;
	/**
	 * Receives a new adapter on each setData or setAccountData call.
	 */
	private GridView                  gridView;
	/**
	 * Shown or hidden by setIsShowTop; the title text itself is set by the data methods.
	 */
	private LinearLayout              titleBackground;
	private LinearLayout background;

	
	// 变量
	private OnItemSelectListener      listener;
	/**
	 * Zero means unset, and the adapter then keeps its own cell size.
	 */
	private int itemHeight;
	/**
	 * Null or empty means the adapter is not given a number.
	 */
	private String number;
	
	// 初始化构造函数
	public PartyMemberListBig(Context context) { this(context, null, 0); }
	public PartyMemberListBig(Context context, AttributeSet attrs) { this(context, attrs, 0); }
	public PartyMemberListBig(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context, attrs);
	}
	
	/* 初始化 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_party_member_list_big, this);
		titleView = (TextView) findViewById(R.id.party_member_list_big_title);
		gridView = (GridView) findViewById(R.id.party_member_list_big_gridview);
		titleBackground = (LinearLayout) findViewById(R.id.party_member_list_big_title_bg);
		background = (LinearLayout) findViewById(R.id.party_member_list_bg);
		// The listener is read at tap time, so it may be set before or after the data.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(listener != null){
					listener.onItemSelected(view,position);
				}
			}
		});
	}
	
	// 初始化数据
	public void setData(String title, List<User> listData) {
		titleView.setText(title);
		// A fresh adapter replaces the previous one. The item height and number stored at this
		// moment are the ones it uses.
		PartyMemberBigCellAdapter adapter = new PartyMemberBigCellAdapter(context, listData);
		// Zero is skipped so that an unset height never overrides the adapter's own sizing.
		if (itemHeight != 0) {
			adapter.setDesignedHeight(itemHeight);
		}
		if(!TextUtils.isEmpty(number)){
			adapter.setNumber(number);
		}
		gridView.setAdapter(adapter);
	}

	/**
	 * A null list leaves the title and grid unchanged, whereas setData hands its list to the
	 * adapter without a check.
	 */
	public void setAccountData(String title, List<AlbumInfo> listData) {
		if (listData != null) {
			List<User> users = new ArrayList<User>();
			for(AlbumInfo info:listData){
				// Only the head image is filled in; every other User field keeps its default.
				User user = new User();
				user.setHeadImg(info.getImgUrl());
				users.add(user);
			}
			titleView.setText(title);
			PartyMemberBigCellAdapter adapter = new PartyMemberBigCellAdapter(context, users);
			if (itemHeight != 0) {
				adapter.setDesignedHeight(itemHeight);
			}
			if(!TextUtils.isEmpty(number)){
				adapter.setNumber(number);
			}
			gridView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {}
	
	// 设置GridView中图片大小的像素值
	public void setItemHeight(int itemHeight) { this.itemHeight = itemHeight; }
	
	// 获取gridView
	public GridView getGridView() { return gridView; }

	// 获取背景
	public LinearLayout getmBackground() {
		return background;
	}

	// 是否显示头部
	public void setIsShowTop(boolean isShowTop) { titleBackground.setVisibility(isShowTop ? View.VISIBLE : View.GONE); }
	
	/**
	 * Takes effect only on the next setData or setAccountData call.
	 */
	public void setNumber(String number){
		this.number = number;
	}
	
	// 设置点击监听
	public void setOnPartyMemberListBigListener(OnItemSelectListener listener) { this.listener = listener; }
}
