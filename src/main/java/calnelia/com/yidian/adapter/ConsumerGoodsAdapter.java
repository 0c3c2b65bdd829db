/*
 * Turns OrderInfo entries into ConsumerGoodsView rows. Each bind hands the view its position, the
 * whole data list and the merchant listener, and only then calls setData.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.ui.widget.ConsumerGoodsView;

/**
 * @function 单个消费项目适配器
 */
public class ConsumerGoodsAdapter extends ListAdapter2<OrderInfo> {
    private OnViewValueListener merchantInfoListener;
    private Context context;

    public ConsumerGoodsAdapter(Context context) {
        this.context = context;
    }


    @SuppressLint("InflateParams")
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A view is reused when its plain tag is set. New views tag themselves, so that tag is the
        // view itself.
        ConsumerGoodsView consumerGoodsView;
        OrderInfo dataEntity;
        if (convertView != null && convertView.getTag() != null) {
            // reuse
            consumerGoodsView = (ConsumerGoodsView) convertView.getTag();
        } else {
            // new
            consumerGoodsView = new ConsumerGoodsView(context);
            consumerGoodsView.setTag(consumerGoodsView);
        }

        dataEntity = dataList.get(position);

        // The keyed tag is kept apart from the plain reuse tag, so both can be read back from the
        // same view.
        consumerGoodsView.setTag(R.id.tag_self_position, consumerGoodsView);
        consumerGoodsView.setPosition(position);
        // The view receives the full list, not just its own entry, along with its position in that
        // list.
        consumerGoodsView.setmData(dataList);
        consumerGoodsView.setOnMerchantInfoItemListener(merchantInfoListener);
        consumerGoodsView.setData(dataEntity);

        return consumerGoodsView;
    }

    public void setMerchantInfoListener(OnViewValueListener merchantInfoListener) {
        this.merchantInfoListener = merchantInfoListener;
    }
}
