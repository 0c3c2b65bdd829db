/*
 * Binds users to UserItem rows through setData, with the shared button listener and the row
 * position attached. Rows are not checkable.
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

public class UserListAdapter extends ListAdapter2<User> {

    private Context context;
    private OnUserActionPairListener userBtnClickListener;

    public UserListAdapter(Context _context) {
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
        // Position and listener are set before setData, so the button listener can report which
        // row was tapped.
        userItem.setPosition(position);
        userItem.setOnUserBtnClickListener(userBtnClickListener);
        userItem.setData(dataList.get(position));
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
