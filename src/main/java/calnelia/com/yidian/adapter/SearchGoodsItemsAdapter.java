/*
 * Lists merchants as SearchGoodsItemsView rows; each row gets its merchant, the shared click
 * listener and its position as its plain tag.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.ui.widget.SearchGoodsItemsView;

public class SearchGoodsItemsAdapter  extends  ListAdapter2<MerchantInfo> {

    private Context context;
    private OnViewGestureListener searchItemClickListener;

    public SearchGoodsItemsAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        SearchGoodsItemsView itemsView = null;
        // Reuse needs a plain tag; every view built here gets one below, so recycled views from
        // this adapter pass the check.
        if (convertView != null && convertView.getTag() != null) {
            itemsView = (SearchGoodsItemsView) convertView;
        } else {
            itemsView = new SearchGoodsItemsView(this.context);

        }
        MerchantInfo info = items.get(position);
        itemsView.setOnSearchGoodsItemClickListener(searchItemClickListener);
        // An Integer tag, overwritten on each bind, so a recycled view always carries its current
        // index.
        itemsView.setTag(Integer.valueOf(position));
        itemsView.setData(info);
        return itemsView;
    }

    public void setSearchGoodsItemClickListener(OnViewGestureListener searchItemClickListener) {
        this.searchItemClickListener = searchItemClickListener;
    }


    @Override
    public boolean usesEmptyView() {
        return false;
    }
}
