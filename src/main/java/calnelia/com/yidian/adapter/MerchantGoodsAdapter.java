/*
 * Lists the goods of a single merchant, one GoodPicInfoItem per entry in the merchant's good list.
 * Before binding, getView copies the merchant's name and image onto each good. It tags the row
 * with its own index and with parentPosition under two id keys, then attaches the check and
 * body-click listeners. setMerchant swaps the merchant, and getCount and getView read the new one
 * on their next call.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

/**
 * 商品适配器
 */
public class MerchantGoodsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Replaced by the constructor argument; getCount and getView read its good list on every call.
     */
    MerchantData merchant = new MerchantData();

    private OnViewPositionPairListener checkListener;

    private OnViewRangeListener bodyClickListener;

    /*父节点所在的位置*/
    private int parentPosition;

    /*是否可选的标示*/
    private boolean checkable = true;

    public MerchantGoodsAdapter(Context context, MerchantData merchant) {
        this.context = context;
        this.merchant = merchant;
    }

    public void setMerchant(MerchantData merchant) {
        this.merchant = merchant;
    }

    @Override
    public int getCount() {
        // The count comes from the current merchant's good list, so a merchant with no goods gives
        // an empty list.
        return merchant.getGoodList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodPicInfoItem goodPicInfoItem;
        if (convertView == null || convertView.getTag() == null) {
            goodPicInfoItem = new GoodPicInfoItem(context);
            goodPicInfoItem.setTag(goodPicInfoItem);
        } else {
            goodPicInfoItem = (GoodPicInfoItem) convertView.getTag();
        }
        // Flags the first and last rows for padding; with three goods, row 0 gets (false, true,
        // false) and row 2 gets (false, false, true).
        goodPicInfoItem.setPaddingStyle(false, position == 0, position == merchant.getGoodList().size() - 1);
        OrderItemInfo good = merchant.getGoodList().get(position);
        // Writes merchant fields into the shared good object, so each good carries its merchant's
        // name and image after it is bound.
        good.setMerchantName(merchant.getMerchantName());
        good.setMerchantImg(merchant.getMerchantImg());
        goodPicInfoItem.setShopItemDate(good);
        goodPicInfoItem.setvCheckBox_left(true);
        // Both tag keys are set on every bind, so a recycled view always carries the indexes of
        // the row it now shows.
        goodPicInfoItem.setTag(R.id.tag_self_position, position);
        goodPicInfoItem.setTag(R.id.tag_parent_position, parentPosition);
        goodPicInfoItem.setvCheckBox_left(checkable);
        goodPicInfoItem.setOnGoodDetailListCheckBoxListener(checkListener);
        goodPicInfoItem.setOnGoodDetailBodyClickListener(bodyClickListener);
        return goodPicInfoItem;
    }

    public void setCheckListener(OnViewPositionPairListener listener) {
        this.checkListener = listener;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setBodyClickListener(OnViewRangeListener listener) {
        this.bodyClickListener = listener;
    }
}
