/*
 * Supplies party rows to the ListAdapter2 base class, each drawn by a PartyItem. On every bind a
 * row gets its position, its two listeners and its PartyInfo data. Both listeners start as null
 * and are passed on as they are.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.listener.OnItemClickListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.ui.widget.PartyItem;

public class PartyAdapter extends ListAdapter2<PartyInfo> {

    private OnItemClickListener partyItemClickListener = null;
    private OnSwipeDirectionListener partyUserItemListener = null;
    private Context context;

    public PartyAdapter(Context context) {

        this.context = context;
    }


    @SuppressLint("InflateParams")
    @Override
    protected View newItemView(int position, View convertView, ViewGroup parent) {
        PartyItem partyItem;

        // Views made here tag themselves, so a recycled view is found through its tag; an untagged
        // view is never reused.
        if (convertView != null && convertView.getTag() != null) {
            partyItem = (PartyItem) convertView.getTag();
        } else {

            partyItem = new PartyItem(context);
            partyItem.setTag(partyItem);
        }

        final PartyInfo model = items.get(position);
        // The position is set on each bind, so a recycled view reports the row it shows now when
        // its listeners fire.
        partyItem.setmPosition(position);
        partyItem.setOnPartyItemClickListener(partyItemClickListener);
        // Both listeners are passed even when null, which clears any listener a recycled view
        // still held.
        partyItem.setOnPartyUserItemListener(partyUserItemListener);
        partyItem.setData(model);
        return partyItem;
    }


    public void setPartyItemClickListener(OnItemClickListener partyItemClickListener) {

        this.partyItemClickListener = partyItemClickListener;
    }

    public void setPartyUserItemListener(OnSwipeDirectionListener partyUserItemListener) {

        this.partyUserItemListener = partyUserItemListener;
    }

}
