/*
 * Supplies party member rows to the ListAdapter2 base class, each drawn as a PartyMemberView
 * marked as a party member. The secret flag and the showDistance value are applied on every bind.
 * showDistance is fixed when the adapter is built, while secret can be changed through setSecret
 * and affects rows as they are bound again.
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

public class PartyMemberSecretAdapter extends ListAdapter2<User> {

    private Context context;
    private boolean secret = false;
    private boolean showDistance;
    private OnPageActionListener memberClickListener;

    public PartyMemberSecretAdapter(Context context, boolean showDistance) {

        this.context = context;
        this.showDistance = showDistance;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View newItemView(int position, View convertView, ViewGroup parent) {
        PartyMemberView userListView;

        // The plain tag holds the position, so the view itself is kept under tag_id
        if (convertView != null && convertView.getTag() != null) {
            userListView = (PartyMemberView) convertView.getTag(R.id.tag_id);
        } else {
            userListView = new PartyMemberView(context);
            userListView.setTag(R.id.tag_id, userListView);
        }
        // The plain tag is set to the position on every bind, so the null check above matches any
        // view this adapter has filled before.
        User mUser = items.get(position);
        userListView.setTag(position);
        userListView.setIsPartyMember(true);
        userListView.setSecret(secret);
        // items.size() is the list size passed to the view, and showDistance is passed on for this
        // user.
        userListView.setUserData(mUser, items.size(), showDistance);
        // The listener is only set when non-null, so a recycled view keeps any listener it had
        // before.
        if(memberClickListener != null){
            userListView.setOnPartyMemberViewListener(memberClickListener);
        }
        return userListView;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public void setMemberClickListener(OnPageActionListener memberClickListener) {
        this.memberClickListener = memberClickListener;
    }
}
