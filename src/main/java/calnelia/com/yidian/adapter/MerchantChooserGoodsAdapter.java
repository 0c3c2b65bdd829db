/*
 * Shows a list of order items as MerchantChooserGoodsView rows, passing each row the one selected
 * id so it can tell whether it is the chosen item.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.ui.widget.MerchantChooserGoodsView;

import java.util.List;

public class MerchantChooserGoodsAdapter extends BaseAdapter {

    private List<OrderItemInfo> items;
    /**
     * Stays 0 until setSelectedId is called.
     */
    private long selectedId;
    private Context context;
    public MerchantChooserGoodsAdapter(List<OrderItemInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MerchantChooserGoodsView merchantChooserGoodsView = null;
        if (convertView == null) {
            merchantChooserGoodsView = new MerchantChooserGoodsView(this.context);
            // Runs only when a view is built; every recycled view came from this branch, so it
            // already has this mode.
            merchantChooserGoodsView.setRightTextMode();
        } else {
            merchantChooserGoodsView = (MerchantChooserGoodsView) convertView;
        }
        merchantChooserGoodsView.setData(this.items.get(position), this.selectedId);
        return merchantChooserGoodsView;
    }

    /**
     * Nothing is redrawn here; rows already on screen keep the old id until the list binds them
     * again.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }
}
