/*
 * Shows one merchant's goods for a party choice: a merchant header in delete mode with the
 * merchant name and a total price, and a non-scrolling list of the goods below it.
 * setPartyChooserGoodsData first computes the total into the shared sumPrice field, then passes it
 * to the header. Last, it builds the list adapter, passing the same time value as the adapter's
 * selected id.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.MerchantChooserGoodsAdapter;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.util.MoneyMath;

import java.util.List;

public class PartyChooserGoodsView extends RelativeLayout {

    // top merchant
    private MerchantChooserGoodsView merchantView;
    // goods list
    private NoVerScrollListView goodsList;
    private Context context;
    private MerchantChooserGoodsAdapter gAdapter;
    private List<OrderItemInfo> goods;
    /**
     * Running total written by setSumPrice and addItemPrice; setSumPrice resets it to zero before
     * summing.
     */
    private double sumPrice;


    public PartyChooserGoodsView(Context context) {
        this(context, null, 0);
    }

    public PartyChooserGoodsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyChooserGoodsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wg_party_chooser_goods_view, this);
        merchantView = (MerchantChooserGoodsView) findViewById(R.id.party_info_merchant);
        merchantView.setDeleteMode();
        goodsList = (NoVerScrollListView) findViewById(R.id.party_info_goods_list);
    }

    public MerchantChooserGoodsView getPartyInfoMerchant() {
        return merchantView == null ? null : merchantView;
    }

    private void setupGoodsList(List<OrderItemInfo> goods, long avlibleTime) {
        this.goods = goods;
        if (goods != null) {
            gAdapter = new MerchantChooserGoodsAdapter(this.goods, context);
            gAdapter.setSelectedId(avlibleTime);
            goodsList.setAdapter(gAdapter);
            goodsList.setDivider(null);
        }
    }

    /**
     * Expects a non-empty list, since the header takes its merchant name from the first item; the
     * total must be computed first because the header reads sumPrice.
     */
    public void setPartyChooserGoodsData(List<OrderItemInfo> goods, long avlibleTime) {
        setSumPrice(goods, avlibleTime);
        merchantView.setDeleteMode();
        merchantView.setMerchantData(goods.get(0).getMerchantName(), sumPrice);
        setupGoodsList(goods, avlibleTime);
    }

    public void setSumPrice(List<OrderItemInfo> goods, long avlibleTime) {
        sumPrice = 0;
        for (OrderItemInfo order : goods) {
            // Only items whose own available time is at or after the given time count toward the
            // total: with a given time of 100, an item at 100 is added and one at 99 is skipped.
            if (avlibleTime <= order.getAvlibleTime()) {
                int count = order.getItemNum();
                addItemPrice(order, count);
            }

        }
    }

    public void addItemPrice(OrderItemInfo order, int count) {
        // The unit price comes from MoneyMath.centsTimesRateValue of the original price and
        // discount, then is multiplied by the count and added through MoneyMath. A direct public
        // call therefore adds to the current total rather than resetting it.
        double price = MoneyMath.centsTimesRateValue(order.getOriginalPrice(), order.getDiscount());
        sumPrice = MoneyMath.add(sumPrice, MoneyMath.multiply(price, count));
    }
}
