/*
 * Shows a list of PartyUser avatars, one PartyUserHeaderView per entry, each sized to a square
 * whose side is the space_64 dimension.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.ui.widget.PartyUserHeaderView;

import java.util.List;

public class PartyUserAdapter extends BaseAdapter {

    private List<PartyUser> partyUsers;

    private Context context;

    public PartyUserAdapter(Context context,List<PartyUser> partyUsers){
        this.context=context;
        this.partyUsers=partyUsers;
    }

    @Override
    public int getCount() {
        return partyUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return partyUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartyUserHeaderView headerView;
        // A recycled view is cast directly without a tag check, so this adapter must only receive
        // views it created itself.
        if (convertView==null){
            headerView=new PartyUserHeaderView(context);
        }else{
            headerView= (PartyUserHeaderView) convertView;
        }
        // The size is applied on every bind, so a recycled view is always reset to a square of
        // width by width pixels before the avatar is set.
        int width=context.getResources().getDimensionPixelOffset(R.dimen.space_64);
        headerView.setLayoutParams(new AbsListView.LayoutParams(width,width));
        headerView.setScaleStyle();
        headerView.setHeaderImg(partyUsers.get(position));
        return headerView;
    }
}
