/*
 * Builds follower and following list rows as UserItem views from the inherited dataList. Each bind
 * sets the background, position, button listener and divider style, then binds the user, and the
 * binding changes when the logged-in account matches the row's account.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.UserItem;

/**
 * 用户粉丝、关注界面的Adapter
 * 
 */
public class UserListAdapter2 extends ListAdapter2<User> {
	private OnUserActionPairListener listener;
	private Context context;
	public UserListAdapter2(Context context){
		this.context = context;
	}
	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		UserItem view = null;
		// A recycled view is reused only when it carries a tag, and otherwise a new UserItem is
		// built.
		if(convertView != null && convertView.getTag() != null){
			view = (UserItem) convertView;
		}else{
			view = new UserItem(context);
		}	
		view.setBackgroundResource(R.drawable.selector_selectable_white_grey_light);
		view.setPosition(position);
		view.setOnUserBtnClickListener(listener);
		// The divider style depends on position: with 5 rows, position 4 gets "both_hide" and
		// positions 0 to 3 get "buttom_short_show".
		if (position == getCount()-1) {
			view.setmLineStatus("both_hide");
		} else {
			view.setmLineStatus("buttom_short_show");
		}
		
		User item = dataList.get(position);
		if (AppContext.getInstance().isLogin()&AppContext.getInstance().getLoginAccount().equals(item.getAccount())) {
			//如果是本人则不显示关注
			view.setData(item, false);
		} else {
			view.setData(item);
		}
		return view;
	}

	public void setOnUserBtnClickListener(OnUserActionPairListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean isCheckable() {
		return false;
	}
}
