/*
 * Shows a user list as PartyMemberListBigCell cells. An optional height and number, set on the
 * adapter, are passed to each cell before its data, together with the list size and the cell's
 * index.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.ui.widget.PartyMemberListBigCell;

import java.util.List;

public class PartyMemberBigCellAdapter extends BaseAdapter {

    /**
     * 0 means unset; only a non-zero value is passed to cells.
     */
    private int designedHeight;
    /**
     * Passed to cells only when non-empty.
     */
    private String number;
    private Context context;
    private List<User> users;
    public PartyMemberBigCellAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }
    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PartyMemberListBigCell partyMemberListBigCell = null;
        if (view == null) {
            partyMemberListBigCell = new PartyMemberListBigCell(this.context);
        } else {
            partyMemberListBigCell = (PartyMemberListBigCell) view;
        }
        this.users.get(i).getHeadImg();
        // When height or number is unset, nothing is passed, so a recycled cell keeps whatever
        // value it was last given.
        if (designedHeight != 0) {
            partyMemberListBigCell.setDesignedHeight(designedHeight);
        }
        if (!TextUtils.isEmpty(number)) {
            partyMemberListBigCell.setNumber(number);
        }
        // Gets the total count and its own index, so the cell can style itself by its place in the
        // list.
        partyMemberListBigCell.setData(this.users.get(i), this.users.size(), i);
        return partyMemberListBigCell;
    }

    public void setDesignedHeight(int designedHeight) {
        this.designedHeight = designedHeight;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
