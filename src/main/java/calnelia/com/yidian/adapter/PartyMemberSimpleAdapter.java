/*
 * Lists party members from a caller-supplied list, each drawn as a PartyMemberView marked as a
 * party member. Each bind tags the view with its position and applies the current secret flag, the
 * list size and the showDetail value. A member click listener is attached when one has been set.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.ui.widget.PartyMemberView;

import java.util.List;

public class PartyMemberSimpleAdapter extends BaseAdapter {

    private Context context;
    private List<User> members;
    private boolean secret = false;
    private boolean showDetail;
    private OnPageActionListener memberClickListener;

    public PartyMemberSimpleAdapter(Context context, List<User> members, boolean showDetail) {

        this.context = context;
        this.members = members;
        this.showDetail = showDetail;
    }


    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartyMemberView partyMemberSimpleView;
        if (convertView == null) {

            partyMemberSimpleView = new PartyMemberView(context);
        } else {
            // A recycled view is only cast, so every view in this list must be a PartyMemberView.
            partyMemberSimpleView = (PartyMemberView) convertView;
        }

        User User = members.get(position);
        // The position is stored as the tag, so listeners can tell which member the view shows.
        partyMemberSimpleView.setTag(position);
        partyMemberSimpleView.setIsPartyMember(true);
        // The secret flag is read again on each bind, so after setSecret only rows drawn from then
        // on show the new state.
        partyMemberSimpleView.setSecret(secret);
        partyMemberSimpleView.setUserData(User, members.size(), showDetail);
        // Because the listener is set only when non-null, setting it to null later leaves the old
        // listener on views that already exist.
        if(memberClickListener != null){
            partyMemberSimpleView.setOnPartyMemberViewListener(memberClickListener);
        }
        return partyMemberSimpleView;
    }

    public void setMemberClickListener(OnPageActionListener memberClickListener) {
        this.memberClickListener = memberClickListener;
    }

    public void setSecret(boolean isSecret) {
        this.secret = isSecret;
    }
}
