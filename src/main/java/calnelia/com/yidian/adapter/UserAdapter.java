/*
 * Shows users as UserItem rows, giving each row its position, the shared button listener and the
 * user's data.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.widget.UserItem;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    private Context context;
    private List<User> users;
    private OnUserActionPairListener userBtnListener;

    public UserAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }
    @Override
    public int getCount() {
        // The list must not be null; there is no null check.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserItem userItem = null;
        if (convertView == null) {
            userItem = new UserItem(context);
        } else {
            userItem = (UserItem) convertView;
        }
        // Position and listener are set on each bind, so a recycled row reports its current index
        // to the listener.
        userItem.setPosition(position);
        userItem.setOnUserBtnClickListener(userBtnListener);
        User user = users.get(position);
        userItem.setData(user);
        return userItem;
    }


    /**
     * Only rows bound after this call get the new listener.
     */
    public void setUserBtnListener(OnUserActionPairListener listener) {
        this.userBtnListener = listener;
    }
}
