/*
 * Shows a list of bank type records, one row per entry. Each row is a GenderView that gets its
 * data through setBankTypeData. The list passed to the constructor is used as is, so changes to it
 * appear after the adapter is refreshed.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.BankTypeInfo;
import calnelia.com.yidian.ui.widget.GenderView;

import java.util.List;

public class BankTypeAdapter extends BaseAdapter {

    private Context context;
    private List<BankTypeInfo> bankTypes;


    public BankTypeAdapter(Context context, List<BankTypeInfo> bankTypes) {
        this.bankTypes = bankTypes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bankTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return bankTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenderView bankTypeView;
        // When the list passes a recycled view, it is reused and filled again; it is only cast to
        // GenderView, so this adapter must be the only source of views for that list.
        if (convertView == null) {
            bankTypeView = new GenderView(context);
        } else {
            bankTypeView = (GenderView) convertView;
        }
        bankTypeView.setBankTypeData(bankTypes.get(position));
        return bankTypeView;
    }

}
