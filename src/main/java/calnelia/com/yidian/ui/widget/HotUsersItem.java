/*
 * A titled section with a "more" link and a list of users shown through UserListAdapter2 in a
 * ListViewForScrollView. The view registers itself as the click and item-click listener and
 * forwards each event to a listener set from outside. The user-button listener is handed on to the
 * adapter, which raises those actions itself.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.UserListAdapter2;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnUserActionPairListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门用户
 * 
 *
 */
public class HotUsersItem extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private TextView titleText;
	private TextView moreText;
	private ListViewForScrollView listView;

	private UserListAdapter2 adapter;

	/** 更多按钮点击事件 **/
	private OnClickListener moreClickListener;

	private OnUserActionPairListener userClickListener;

	private AdapterView.OnItemClickListener itemClickListener;

	public HotUsersItem(Context context) {
		this(context, null);
	}

	public HotUsersItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotUsersItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.wg_hot_users_item,
				this);
		titleText = (TextView) this.findViewById(R.id.hot_users_title);
		moreText = (TextView) this.findViewById(R.id.hot_users_more);
		listView = (ListViewForScrollView) this.findViewById(R.id.hot_users_list);

		adapter = new UserListAdapter2(context);
		// At construction userClickListener is still null; a real listener reaches the adapter
		// only through setOnUserBtnClickListener.
		adapter.setOnUserBtnClickListener(userClickListener);
		listView.setAdapter(adapter);
		
		moreText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/** 设置数据 **/
	public void setData(List<User> users) {
		if (users != null) {

			// The adapter is given a new list, so later changes to the caller's list do not reach
			// it.
			ArrayList<User> list = new ArrayList<User>();
			list.addAll(users);

			adapter.setItems(list);

		}
	}

	@Override
	public void onClick(View v) {
		// Only moreText is registered for clicks, but the check keeps other views from triggering
		// the more callback.
		if (v == moreText) {
			if (moreClickListener != null) {
				moreClickListener.onClick(v);
			}
		}
	}

	/** 设置更多按钮点击事件 **/
	public void setOnMoreBtnClickListener(OnClickListener listener) {
		this.moreClickListener = listener;
	}

	/** 设置用户按钮的点击事件 **/
	public void setOnUserBtnClickListener(OnUserActionPairListener listener) {
		this.userClickListener = listener;

		adapter.setOnUserBtnClickListener(userClickListener);
	}

	/** 设置用户列表的点击事件 **/
	public void setOnHotUserItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Forwards the list's own arguments unchanged; nothing happens until a listener is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

}
