/*
 * Binds one order to a summary card: a photo strip of item images, the merchant header, a status
 * text and an OrderMoneyBtnView with price lines and an action button. bindOrder fills the views,
 * and setOrderStatusView picks the status label and button text from arrays indexed by the status
 * values. Position and listeners are passed down to the photo strip and the money view.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.en.AfterPayStatus;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.listener.OnViewRectListener;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.List;

public class OrdersMapView extends LinearLayout implements View.OnClickListener {

    private HorizontalPhotoView photoView;
    private TextView merchantNameText;
    private TextView statusText;
    private MerchantItemView merchantItem;
    private OrderMoneyBtnView moneyView;
    private int position;

    /**
     * Field initializers run after the LinearLayout constructor, so getResources() works here.
     * Each entry is looked up by order status, so a status must be in the range 0–7, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private String[] payStatusNames = {
            getResources().getString(R.string.pay_status_confirming),
            getResources().getString(R.string.pay_status_to_be_pay),
            getResources().getString(R.string.pay_status_paying),
            getResources().getString(R.string.pay_status_pay_failed),
            getResources().getString(R.string.pay_status_merchants_refused),
            getResources().getString(R.string.pay_status_paid),
            getResources().getString(R.string.pay_status_consumed),
            getResources().getString(R.string.pay_status_canceled)
    };

    /**
     * This array runs parallel to payStatusNames: the same status index picks the text on the
     * action button, for example status 1 gives now_to_pay.
     */
    private String[] payActionNames = {
            getResources().getString(R.string.contact_merchant),
            getResources().getString(R.string.now_to_pay),
            getResources().getString(R.string.contact_merchant),
            getResources().getString(R.string.contact_merchant),
            getResources().getString(R.string.contact_merchant),
            getResources().getString(R.string.consumption_code),
            getResources().getString(R.string.now_share),
            getResources().getString(R.string.contact_merchant)
    };

    /**
     * Holds resource ids rather than strings and is indexed by after-sale status, so that value
     * must be in the range 0–4.
     */
    private int[] afterStatusNames = new int[]{
            R.string.after_status_normal,
            R.string.after_status_to_be_repay,
            R.string.after_status_repaying,
            R.string.after_status_repay_failed,
            R.string.after_status_repayed
    };

    private Context context;


    public OrdersMapView(Context context) {
        this(context, null);
    }

    public OrdersMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public OrdersMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(this.context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_orders_map_view, this);
        this.photoView = (HorizontalPhotoView) findViewById(R.id.order_map_show_img);
        this.merchantNameText = (TextView) findViewById(R.id.order_map_merchant_name);
        this.statusText = (TextView) findViewById(R.id.order_map_order_status);
        this.merchantItem = (MerchantItemView) findViewById(R.id.order_map_top);
        this.moneyView = (OrderMoneyBtnView) findViewById(R.id.order_map_bottom);

    }

    /**
     * A null list is ignored, and the photo view keeps its earlier images.
     */
    public void setBannerImg(List<String> imgStrings, int size) {
        if (imgStrings != null) {
            photoView.setImg(imgStrings, size);
        }
    }

    public void setData(OrderInfo orderInfo) {
        if (orderInfo != null) {
            bindOrder(orderInfo);
        }
    }

    /**
     * This method expects the order to have a non-null merchant and a non-null item list; setData
     * only checks the order itself for null.
     */
    public void bindOrder(OrderInfo data) {
        /* 更新商家信息 */
        MerchantInfo merchant = data.getMerchant();
        String merchantName = merchant.getMerchantName();
        String merchantLogo = merchant.getMerchantImg();


        List<OrderItemInfo> orderItemInfos = data.getItems();
        List<String> imgStrings = new ArrayList<>();
        for (int i = 0; i < orderItemInfos.size(); i++) {
            imgStrings.add(orderItemInfos.get(i).getItemImg());
        }
        // An order with no items leaves the banner untouched, so a recycled card can keep the
        // previous order's images.
        if (imgStrings.size() > 0) {
            setBannerImg(imgStrings, getResources().getDimensionPixelOffset(
                    R.dimen.space_120));
        }
        merchantItem.setTitle(merchantName);
        merchantItem.setvImgLeft(merchantLogo);
        merchantNameText.setText(merchantName);
        int priceDifference = data.getTotalPrice() - data.getDiscountPrice();
        data.getGoBackPrice();
        moneyView.setTopTitle("￥" + MoneyMath.formatCentsDifference(data.getTotalPrice(), data.getDiscountPrice()));
        moneyView.setBottomTitle("￥" + MoneyMath.formatCents(data.getGoBackPrice()));
        // The money view gets the statuses before setOrderStatusView calls setRightTitle, so the
        // button is styled for this order.
        moneyView.setStatus(data.getStatus(),data.getAfterStatus());
        setOrderStatusView(data);
    }

    private void setOrderStatusView(OrderInfo data){
        OrderStatus.getStatus(data.getStatus());
        AfterPayStatus afterStatus = AfterPayStatus.getStatus(data.getAfterStatus());
        // The colour is reset to light grey first so that a card reused from an unpaid order does
        // not stay red.
        statusText.setTextColor(ContextCompat.getColor(context, R.color.new_theme_grey_light));
        // A normal after-sale status shows the payment status and its action; any other after-sale
        // status shows that status with a details button instead.
        if (afterStatus == AfterPayStatus.NORMAL) {
            merchantItem.setmRightSmallSubtitle(payStatusNames[data.getStatus()],data.getStatus());
            statusText.setText(payStatusNames[data.getStatus()]);
            if (data.getStatus() == OrderStatus.TO_BE_PAY.getValue()) {
                statusText.setTextColor(ContextCompat.getColor(context, R.color.new_theme_red));
            }
            moneyView.setRightTitle(payActionNames[data.getStatus()]);
        } else {
            merchantItem.setmRightSmallSubtitle(getResources().getString(afterStatusNames[data.getAfterStatus()]),8);
            statusText.setText(getResources().getString(afterStatusNames[data.getAfterStatus()]));
            moneyView.setRightTitle(getResources().getString(R.string.after_status_detail));
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The money view gets the position held at this moment, so setPosition has to come first, or
     * taps report an older position.
     */
    public void setOnTopBottomRightClickListener(OnViewRectListener l) {
        moneyView.setPosition(position);
        moneyView.setOnTopBottomRightClickListener(l);
    }

    public void setPosition(int position) {
        this.position = position;
        // The photo strip gets the position too, so photo taps can name the card they came from.
        photoView.setParentPosition(position);
    }

    public void setOnHorizontalPhotoClickListener(OnPermissionListener l){
        photoView.setOnHorizontalPhotoClickListener(l);
    }

}
