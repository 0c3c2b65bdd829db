/*
 * Lists merchants as SearchGoodsItemView rows in button-free style, binding each row's merchant
 * data and click listener. Both position tags are set to the row index, since these rows are
 * top-level.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.ui.widget.SearchGoodsItemView;

public class SearchGoodsAdapter extends ListAdapter2<MerchantInfo> {

    private Context context;
    private OnViewGestureListener searchItemClickListener;
    public SearchGoodsAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected  View getItemView(int position, View convertView, ViewGroup parent) {
        SearchGoodsItemView searchGoodsItemView = null;
        // The keyed tags set below do not fill the plain tag this reads, so reuse depends on
        // whether SearchGoodsItemView sets a plain tag of its own.
        if (convertView != null && convertView.getTag() != null) {
            searchGoodsItemView = (SearchGoodsItemView) convertView;
        } else {
            searchGoodsItemView = new SearchGoodsItemView(this.context);
        }
        // Set on every bind, so a recycled view always gets this background again.
        searchGoodsItemView.setBackgroundResource(R.drawable.selector_selectable_white_grey_light);
        MerchantInfo info = items.get(position);
        // false here, while the nested item adapter passes true for the same view.
        searchGoodsItemView.setButtonStyle(false);
        searchGoodsItemView.setData(info);
        searchGoodsItemView.setTag(R.id.tag_position,position);
        // At this level the parent position is the row itself, so a listener reading either tag
        // gets the same index.
        searchGoodsItemView.setTag(R.id.tag_parent_position,position);
        searchGoodsItemView.setOnSearchGoodsItemClickListener(searchItemClickListener);
        return searchGoodsItemView;
    }

    @Override
    public boolean usesEmptyView() {
        return false;
    }

    public void setSearchGoodsItemClickListener(OnViewGestureListener searchItemClickListener) {
        this.searchItemClickListener = searchItemClickListener;
    }

}
