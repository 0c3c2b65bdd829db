/*
 * Renders the MerchantInfo entries held in ListAdapter2's items list, one MerchantItem per entry,
 * and reports itself as not checkable.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.ui.widget.MerchantItem;

/**
 * 商家列表适配器
 */
public class MerchantItemAdapter extends ListAdapter2<MerchantInfo> {

    private Context context;

    public MerchantItemAdapter(Context context){
        this.context=context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        MerchantItem merchantItem;
        // A recycled view is reused only if it is tagged with itself.
        if (convertView == null || convertView.getTag() == null) {
            merchantItem = new MerchantItem(context);
            merchantItem.setTag(merchantItem);
        } else {
            merchantItem = (MerchantItem) convertView.getTag();
        }
        // The second argument is true only for the final entry; with four merchants only position
        // 3 gets true.
        merchantItem.setData(items.get(position), position==items.size()-1);
        return  merchantItem;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }
}
