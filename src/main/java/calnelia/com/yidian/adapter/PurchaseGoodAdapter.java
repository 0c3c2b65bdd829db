/*
 * Lists purchased goods, each drawn by a PurchaseGoodDetail, with a mode, a checkbox flag and a
 * click listener passed to every row. The data list is set with setConsumeInfos and can be
 * extended in place with addConsumeInfos. Each bind also writes the row's position into its
 * ConsumeInfo.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.listener.OnUserActionListener;
import calnelia.com.yidian.ui.widget.PurchaseGoodDetail;

import java.util.List;

public class PurchaseGoodAdapter extends BaseAdapter {

    private Context context;
    private List<ConsumeInfo> consumeInfos;
    private OnUserActionListener purchaseItemClickListener;
    private int mode;
    private boolean showCheckBox = true;

    @Override
    public Object getItem(int position) {
        // Returns the same entry as getConsumeInfo, typed as Object for the BaseAdapter contract.
        return getConsumeInfo(position);
    }

    public PurchaseGoodAdapter(Context context) {

        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setPurchaseItemClickListener(OnUserActionListener purchaseItemClickListener) {
        this.purchaseItemClickListener = purchaseItemClickListener;

    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public int getCount() {
        // consumeInfos stays null until setConsumeInfos is called, so it must be set before the
        // list asks for a count.
        return consumeInfos.size();
    }

    public ConsumeInfo getConsumeInfo(int position) {
        return consumeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PurchaseGoodDetail purchaseGoodDetail;

        // Views made here tag themselves, so a recycled view is found through its tag and an
        // untagged one is replaced.
        if (convertView != null && convertView.getTag() != null) {
            purchaseGoodDetail = (PurchaseGoodDetail) convertView.getTag();
        } else {
            purchaseGoodDetail = new PurchaseGoodDetail(context);
            purchaseGoodDetail.setTag(purchaseGoodDetail);
        }

        final ConsumeInfo consumeInfo = consumeInfos.get(position);
        // The model itself is updated with its current index, so code that holds a ConsumeInfo can
        // find its row; this changes the shared list entry.
        consumeInfo.setPosition(position);

        purchaseGoodDetail.setDate(consumeInfo, mode, position);
        // Mode and checkbox visibility are applied on every bind, so changing them affects rows
        // once they are drawn again.
        purchaseGoodDetail.setIsShowCheckBox(showCheckBox);
        purchaseGoodDetail.setOnMyPurchaseItemClickListener(purchaseItemClickListener);
        return purchaseGoodDetail;
    }


    public List<ConsumeInfo> getConsumeInfos() {
        // Returns the list the adapter is using, not a copy, so changes to it change what the
        // adapter shows.
        return consumeInfos;
    }

    public void setConsumeInfos(List<ConsumeInfo> consumeInfos) {
        this.consumeInfos = consumeInfos;
    }

    /**
     * New entries are appended to the list given to setConsumeInfos, so that list must accept
     * additions and the caller's own reference sees them too.
     */
    public void addConsumeInfos(List<ConsumeInfo> consumeInfos) {

        for (ConsumeInfo model : consumeInfos) {
            this.consumeInfos.add(model);
        }
    }

}
