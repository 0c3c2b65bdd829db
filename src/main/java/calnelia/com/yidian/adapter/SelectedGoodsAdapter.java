/*
 * Lists merchants whose goods were selected, one SelectedGoodsItem per MerchantData in the list
 * given to the constructor. Each row receives its own index as the parent position and the shared
 * OnViewMeasureListener before its merchant data. removeItem drops a merchant from that same list
 * and redraws.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.listener.OnViewMeasureListener;
import calnelia.com.yidian.ui.widget.SelectedGoodsItem;

import java.util.List;

/**
 * 选中的商品图片信息适配器
 */
public class SelectedGoodsAdapter extends BaseAdapter {

    /*商家列表*/
    private List<MerchantData> merchants;

    private Context context;

    private OnViewMeasureListener listener;

    public SelectedGoodsAdapter(Context context, List<MerchantData> merchants) {
        this.context = context;
        this.merchants = merchants;
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int position) {
        return merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedGoodsItem selectedItem;
        // Recycled views are cast directly, with no tag check.
        if (convertView==null){
            selectedItem=new SelectedGoodsItem(context);
        }else{
            selectedItem= (SelectedGoodsItem) convertView;
        }
        selectedItem.setParentPosition(position);
        selectedItem.setOnSelectedGoodsItemListener(listener);
        selectedItem.setSelectedGoodsData(merchants.get(position));
        return selectedItem;
    }

    /**
     * Changes the caller's list, since the adapter holds that list itself; removing row 0 shifts
     * every later merchant up by one position.
     */
    public void removeItem(int position){
        merchants.remove(position);
        this.notifyDataSetChanged();
    }

    public void setSelectedGoodsListener(OnViewMeasureListener listener){
        this.listener=listener;
    }
}
