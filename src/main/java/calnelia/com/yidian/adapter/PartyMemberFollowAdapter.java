/*
 * Supplies member rows for a follow list to the ListAdapter2 base class, each drawn as a
 * PartyMemberView. Each row shows user data, a distance, and a followed state taken from the
 * user's eachOther value. Unlike PartyMemberSecretAdapter, it returns false from isSelectable.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.ui.widget.PartyMemberView;

public class PartyMemberFollowAdapter extends ListAdapter2<User> {

    private Context context;
    private OnPageActionListener memberClickListener;

    public PartyMemberFollowAdapter(Context context) {

        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View newItemView(int position, View convertView, ViewGroup parent) {
        PartyMemberView userListView;

        // The view itself is reused when it has any tag, and every bind tags it with its position,
        // so each view this adapter has bound before is reused.
        if (convertView != null && convertView.getTag() != null) {
            userListView = (PartyMemberView) convertView;
        } else {
            userListView = new PartyMemberView(context);
        }
        // The background selector is set again on each bind rather than only when the view is
        // created.
        userListView.setBackgroundResource(R.drawable.selector_selectable_white_grey_light);
        userListView.setOnPartyMemberViewListener(memberClickListener);
        User mUser = items.get(position);
        userListView.setTag(position);
        // getDataSize comes from ListAdapter2; here it is passed as the list size, and the last
        // argument is always false.
        userListView.setUserData(mUser, getDataSize(), false);
        userListView.setDistance(mUser.getDistance());

        // Only the exact string "1" turns the followed state on; null, an empty string or any
        // other value turns it off.
        if (mUser.getEachOther() != null && mUser.getEachOther().equals("1")) {
            userListView.setFollowedBtnStatus(true);
        } else {
            userListView.setFollowedBtnStatus(false);
        }
        return userListView;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public void setMemberClickListener(OnPageActionListener memberClickListener) {
        this.memberClickListener = memberClickListener;
    }
}
