/*
 * Binds followed users to UserItem rows through setFollowingData, with the top-right image turned
 * off and the shared button listener attached. Rows are not checkable.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.widget.UserItem;

public class FollowingAdapter extends ListAdapter2<User> {

	private Context context;
	private OnUserActionPairListener userBtnClickListener;

	public FollowingAdapter(Context _context) {
		this.context = _context;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		UserItem userItem;
		// A row is reused only when convertView is non-null and has a tag. The view itself is
		// cast, not its tag.
		if (convertView == null || convertView.getTag() == null) {
			userItem = new UserItem(context);
		} else {
			userItem = (UserItem) convertView;
		}
		userItem.setPosition(position);
		userItem.setOnUserBtnClickListener(userBtnClickListener);
		// Always false in this list, so reused rows are set the same way every time.
		userItem.setIsShowRightTopImg(false);
		userItem.setFollowingData(dataList.get(position));
		return userItem;
	}

	public void setUserBtnClickListener(OnUserActionPairListener userBtnClickListener) {
		this.userBtnClickListener = userBtnClickListener;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}
}
